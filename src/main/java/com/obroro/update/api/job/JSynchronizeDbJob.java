/*
 * Reconciles the module and patch tables with what is installed on the host. It runs on a schedule
 * and is also called directly by JPendingPackageUpdateJob after a repository refresh. Patches are
 * synced first, and the whole patch table is rewritten when needed. Modules are assembled from
 * EPackage placeholders plus the installed lists, their latest available version adjusted against
 * the installed one, and then inserted or updated per package name. Module rows with no matching
 * live package are never deleted here.
 */
package com.obroro.update.api.job;

import com.obroro.update.api.comparator.ModuleSortByVersionComparator;
import com.obroro.update.api.comparator.PatchSortyByVersionComparator;
import com.obroro.update.api.entity.JModule;
import com.obroro.update.api.entity.JPatch;
import com.obroro.update.api.factory.JModuleFactory;
import com.obroro.update.api.repository.IModuleRepository;
import com.obroro.update.api.repository.IPatchRepository;
import com.obroro.update.api.service.JModuleService;
import com.obroro.update.api.service.JPatchService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class JSynchronizeDbJob {

	private final Logger log = LoggerFactory.getLogger(JSynchronizeDbJob.class);

	@Autowired
	IModuleRepository moduleRepository;
	@Autowired
	IPatchRepository patchRepository;
	@Autowired
	JModuleService moduleService;
	@Autowired
	JPatchService patchService;
	@Autowired
	JModuleFactory moduleFactory;

	/**
	 * Runs 10 minutes after the previous run ends. An exception during patch sync skips the module
	 * sync for that run.
	 */
	@Scheduled(fixedDelay = 600000)
	public void synchronizeDB() {
		try {
			syncPatchesInDB();
			syncModulesInDB();
		} catch (IOException | InterruptedException ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	private void syncModulesInDB() throws InterruptedException, IOException {
		List<JModule> realtimeDataSet = getModulesInstalled();
		List<JModule> dbDataSet = moduleRepository.findAll();

		// Setando as lastVersionAvaible
		realtimeDataSet = realtimeDataSet.stream()
				.map(m -> {
					// A null or empty latest version is kept as is. When it differs from the
					// installed version, the two are sorted with ModuleSortByVersionComparator and
					// the one sorted last becomes the latest, so an installed version can replace
					// the published one.
					if (m.getLastVersionAvailable() != null && ! m.getLastVersionAvailable().equals("")) {
						if(! m.getLastVersionAvailable().equals(m.getVersion())) {
							List<String> versions = Arrays.asList(m.getLastVersionAvailable(), m.getVersion()).stream()
									.sorted(new ModuleSortByVersionComparator()).collect(Collectors.toList());
							m.setLastVersionAvailable(versions.get(versions.size() - 1));
						}
					}
					return m;
				})
				.collect(Collectors.toList());
		
		// An empty table gets the whole live list in one bulk save.
		if (dbDataSet.isEmpty())
			moduleRepository.saveAll(realtimeDataSet);
		else {
			for (JModule realTimeModule : realtimeDataSet) {
				// Rows are matched by package name, and the first match wins.
				Optional<JModule> dataModuleTable = dbDataSet.stream()
						.filter(data -> data.getPackageName().equals(realTimeModule.getPackageName()))
						.findFirst();
				// A matching row that differs is updated in place so its id is kept. A package
				// with no row is inserted, and a matching row with no differences is left
				// untouched.
				if (dataModuleTable.isPresent()
						&& moduleUnsynchronized(dataModuleTable.get(), realTimeModule))
					syncModule(dataModuleTable.get(), realTimeModule);
				else if (!dataModuleTable.isPresent())
					moduleRepository.save(realTimeModule);
			}
		}
	}

	private void syncPatchesInDB() throws IOException, InterruptedException {
		List<JPatch> realtimeDataSet = patchService.getAllInstalled();
		// The table is rewritten when the first installed entry is at version "0", when the row
		// count differs from the live count, or when the latest published patch changed.
		if (notExistPatch(realtimeDataSet))
			syncPatch(realtimeDataSet);
		else if ((patchRepository.count() != realtimeDataSet.size()) ||
				patchLastVersionAvaibleChanged(realtimeDataSet))
			syncPatch(realtimeDataSet);
	}

	private void syncPatch(List<JPatch> realtimeDataSet) {
		// The table is emptied and refilled, so patch row ids are not stable across syncs. The
		// sort reorders the caller's list in place before saving.
		patchRepository.deleteAll();
		realtimeDataSet.sort(new PatchSortyByVersionComparator.WithPatch());
		patchRepository.saveAll(realtimeDataSet);
	}

	/**
	 * Only version, latest available and removability are copied. The name and package name of the
	 * stored row stay as they were.
	 */
	private void syncModule(JModule moduleDbData, JModule moduleRealTimeData) {
		moduleDbData.setLastVersionAvailable(moduleRealTimeData.getLastVersionAvailable());
		moduleDbData.setVersion(moduleRealTimeData.getVersion());
		moduleDbData.setCanRemove(moduleRealTimeData.getCanRemove());
		moduleRepository.save(moduleDbData);
	}

	/**
	 * Compares the first live entry's latest version with that of the row with the lowest id.
	 */
	private boolean patchLastVersionAvaibleChanged(List<JPatch> realtimeDataSet) {
		return !realtimeDataSet
				.get(0)
				.getLastVersionAvailable()
				.contentEquals(patchRepository.findTopByOrderByIdAsc().getLastVersionAvailable());
	}

	private boolean notExistPatch(List<JPatch> realtimeDataSet) {
		return realtimeDataSet.get(0).getVersion().contentEquals("0");
	}

	/**
	 * Requires equal package names. Within that, it is true when the versions differ, when exactly
	 * one side has a null latest version, when both latest versions are set but differ (&& binds
	 * tighter than ||), or when removability differs.
	 */
	private boolean moduleUnsynchronized(JModule dbData, JModule realTimeData) {
		return (
			dbData.getPackageName().contentEquals(realTimeData.getPackageName())
			&&
			(!dbData.getVersion().contentEquals(realTimeData.getVersion())
			|| (dbData.getLastVersionAvailable() == null && realTimeData.getLastVersionAvailable() != null)
			|| (dbData.getLastVersionAvailable() != null && realTimeData.getLastVersionAvailable() == null)
			|| (dbData.getLastVersionAvailable() != null && realTimeData.getLastVersionAvailable() != null)
				&& !dbData.getLastVersionAvailable().contentEquals(realTimeData.getLastVersionAvailable())
			|| ! dbData.getCanRemove().equals(realTimeData.getCanRemove())
			)
		);
	}

	/**
	 * Placeholders whose package name matches an installed module are dropped, and the installed
	 * modules are appended after the remaining placeholders. For example, an installed package
	 * replaces its version "0" placeholder, while an uninstalled one keeps it.
	 */
	private List<JModule> getModulesInstalled() throws IOException, InterruptedException {
		List<JModule> modulesInstalled = new ArrayList<>();
		List<JModule> modulesAvaibles = moduleFactory.buildDefaultModuleList();
		modulesInstalled.addAll(this.moduleService.getAllInstalled());
		modulesInstalled.addAll(this.moduleService.getAllPBXInstalled());

		for (JModule moduleInstalled : modulesInstalled) {
			// Writes each installed package and its repository to standard output.
			System.out.println(moduleInstalled.getPackageName() + " = " + moduleInstalled.getRepository());
		}

		modulesAvaibles = removeDuplicate(modulesInstalled, modulesAvaibles);
		modulesAvaibles.addAll(modulesInstalled);
		return modulesAvaibles;
	}

	/**
	 * Each pass builds a new list without one installed package name, so the list passed in is not
	 * changed. With no installed modules, the placeholders come back unchanged.
	 */
	private List<JModule> removeDuplicate(List<JModule> modulesInstalled, List<JModule> modulesAvaibles) {
		for (JModule moduleInstalled : modulesInstalled) {
			// Filtrando a lista de modulos disponiveis caso possua alguma duplicata
			modulesAvaibles = modulesAvaibles.stream()
					.filter(
							moduleAvaible -> !moduleAvaible.getPackageName()
									.contentEquals(moduleInstalled.getPackageName()))
					.collect(Collectors.toList());
		}
		return modulesAvaibles;
	}

}
