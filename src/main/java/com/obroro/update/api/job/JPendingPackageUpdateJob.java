/*
 * Polls the pending-update table and carries out each queued row with yum, deleting the row once
 * its work succeeds. A row whose package name starts with the FLUX_PATCH short name installs
 * patches one at a time up to the latest published. A row named "REPOSITORY" refreshes yum
 * metadata and then runs a full JSynchronizeDbJob sync. Any other row is updated, removed or
 * installed according to its action code, and its module row is then refreshed. Each row is marked
 * running and flushed before its yum work starts.
 */
package com.obroro.update.api.job;

import com.obroro.update.api.entity.JCommand;
import com.obroro.update.api.entity.JPendingUpdate;
import com.obroro.update.api.enums.EPackage;
import com.obroro.update.api.repository.IPendingUpdateRepository;
import com.obroro.update.api.service.JCrawlerService;
import com.obroro.update.api.service.JModuleService;
import com.obroro.update.api.service.JPatchService;
import com.obroro.update.api.util.JCommandUtil;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class JPendingPackageUpdateJob {

	private final Logger log = LoggerFactory.getLogger(JPendingPackageUpdateJob.class);

	@Autowired
	private IPendingUpdateRepository pendingUpdateRepository;
	@Autowired
	JModuleService moduleService;
	@Autowired
	JPatchService patchService;
	@Autowired
	JCrawlerService crawlerService;
	@Autowired
	JSynchronizeDbJob synchronizeDbJob;

	/**
	 * Runs 5 seconds after the previous run finishes, so two polls never overlap.
	 */
	@Scheduled(fixedDelay = 5000)
	public void verifyIfHasPedingModuleToUpdate() {
		List<JPendingUpdate> pendingModulesToUpdate = pendingUpdateRepository.findAll();
		if (!pendingModulesToUpdate.isEmpty()) {
			try {
				// Runs once per non-empty batch, before any row, so the later yum calls recheck
				// repository metadata.
				JCommandUtil.executeCommand(new JCommand("yum clean expire-cache"));
				for (JPendingUpdate pendingUpdate : pendingModulesToUpdate) {
					updatePackage(pendingUpdate);
				}
			} catch (IOException | InterruptedException ex) {
				log.error(ex.getMessage(), ex);
			}

		}
	}

	private void updatePackage(JPendingUpdate packageToUpdate) throws IOException, InterruptedException {
		packageToUpdate.setRunning(true);
		// The entity returned by saveAndFlush is used from here on, and it is the one deleted.
		packageToUpdate = pendingUpdateRepository.saveAndFlush(packageToUpdate);
		if (packageToUpdate.getPackageName().startsWith(EPackage.FLUX_PATCH.getShortPackageName())) {
			applyPatchUpdate();
			// The row is deleted only after every patch step succeeded; an exception leaves it
			// queued.
			pendingUpdateRepository.delete(packageToUpdate);
		} else {
			if (packageToUpdate.getPackageName().equals("REPOSITORY")) {
				// This branch catches its own errors, so a failed refresh keeps the row queued but
				// lets the loop go on to the next row.
				try {
					JCommandUtil.executeCommand(new JCommand("yum clean metadata && yum repolist"));
					synchronizeDbJob.synchronizeDB();
					pendingUpdateRepository.delete(packageToUpdate);
				} catch (IOException | InterruptedException ex) {
					log.error(ex.getMessage(), ex);
				}
			} else {
				applyModuleUpdate(packageToUpdate);
				pendingUpdateRepository.delete(packageToUpdate);
			}
		}
	}

	private void applyPatchUpdate() throws IOException, InterruptedException {
		// Example: installed 3 and published 5 installs flux-patch-4 and then flux-patch-5. The
		// database is refreshed after each install, so a failure midway still keeps the earlier
		// patches recorded. The crawler result must parse as a long.
		long currentPatch = patchService.getLastVersionInstalled();
		long targetPatch = Long
				.parseLong(crawlerService.searchingForLastestRpmAvaibleByEPackage(EPackage.FLUX_PATCH));
		while (currentPatch < targetPatch) {
			++currentPatch;
			String patchPackageName = "flux-patch-" + currentPatch;
			JCommandUtil.executeCommand(new JCommand("yum install -y " + patchPackageName));
			log.info("Patch " + currentPatch + " aplicado com sucesso.");
			patchService.refreshDataOnDbByPackageName(patchPackageName);
		}
	}

	private void applyModuleUpdate(JPendingUpdate packageToUpdate) throws IOException, InterruptedException {
		// UPDATE updates, UNINSTALL removes, and any other value installs. The DB row is refreshed after
		// each action.
		switch (packageToUpdate.getActionCode()) {
			case JPendingUpdate.UPDATE:
				JCommandUtil.executeCommand(new JCommand("yum update -y " + shellQuote(packageToUpdate.getPackageName())));
				break;
			case JPendingUpdate.UNINSTALL:
				JCommandUtil.executeCommand(new JCommand("yum remove -y " + shellQuote(packageToUpdate.getPackageName())));
				break;
			default:
				// The call center package needs its Node.js setup done before yum installs it.
				if (packageToUpdate.getPackageName().equals(EPackage.FLUX_CALL_CENTER.getPackageName())) {
					installCallCenterDependences();
				}
				JCommandUtil.executeCommand(new JCommand("yum install -y " + shellQuote(packageToUpdate.getPackageName())));
				break;
		}
		// The refresh runs after every action, including removal.
		moduleService.refreshDataOnDbByPackageName(packageToUpdate.getPackageName());
	}

	/**
	 * Wraps the value in single quotes and turns each inner quote into '\'' (close, escaped quote,
	 * reopen). For example, ab'c becomes 'ab'\''c'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Runs a downloaded setup script through bash first, then removes any existing nodejs and npm
	 * before the fresh nodejs install.
	 */
	private void installCallCenterDependences() throws IOException, InterruptedException {
		JCommandUtil.executeCommand(new JCommand("curl -sL https://rpm.nodesource.com/setup_14.x | bash -"));
		JCommandUtil.executeCommand(new JCommand("yum remove -y nodejs npm"));
		JCommandUtil.executeCommand(new JCommand("yum install -y nodejs"));
	}

}
