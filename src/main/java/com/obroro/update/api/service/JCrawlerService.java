/*
 * Finds the newest package version published in a remote package repository. Each EPackage
 * supplies a URL, an optional beta URL and a regex; the page text is fetched and every regex match
 * is collected. Matches for the wanted package are reduced to version strings, sorted, and the
 * last one is returned. Whether the beta URL is read depends on JModuleService reporting the beta
 * repository as active.
 */
package com.obroro.update.api.service;

import com.obroro.update.api.comparator.ModuleSortByVersionComparator;
import com.obroro.update.api.enums.EPackage;
import com.obroro.update.api.util.JFileUrlReaderUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JCrawlerService {

	@Autowired
	JModuleService moduleService;
	
	private final Logger log = LoggerFactory.getLogger(JCrawlerService.class);

	public Set<String> scanUrlByRegex(final String url, final String urlBeta, final String regex) throws IOException, InterruptedException {	
		
		String readTextFromUrl = JFileUrlReaderUtil.readTextFromUrl(url);
		
		// When beta is active, the beta page text is appended to the official text, so a single
		// scan returns matches from both pages.
		if( moduleService.getRepositoryActivated().equals("beta") && urlBeta != null ) {	
			readTextFromUrl += JFileUrlReaderUtil.readTextFromUrl(urlBeta);			
		}	
		
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(readTextFromUrl);

		Set<String> setOfPackages = new HashSet<>();

		// Each find() consumes one match and adds the whole matched text. The last, failing find()
		// sets hitEnd and ends the loop. The Set drops names that appear more than once.
		while (!matcher.hitEnd()) {

			if (matcher.find()) {
				String valueSearched = matcher.group();
				setOfPackages.add(valueSearched);
			}
			
		}
		
		return setOfPackages;
		
	}

	public Set<String> scanByEModule(EPackage module) throws IOException, InterruptedException {		
		return scanUrlByRegex(module.getRepository().getURL(), module.getRepository().getURLBeta(), module.getRepository().getCrawlerRegex());
	}

	public String searchingForLastestRpmAvaibleByEPackage(EPackage module) {

		if (module == null)
			return "";

		try {

			// Keeps only matches containing the short package name and turns each into its version
			// string, so the resulting list holds versions, not package names.
			List<String> fluxModulesPackagesSorted = scanByEModule(module).stream()
					.filter(modulePackageName -> modulePackageName.contains(module.getShortPackageName()))
					.map(modulePackageName -> extractModuleVersion(modulePackageName))
					.sorted(new ModuleSortByVersionComparator()).collect(Collectors.toList());

			if (fluxModulesPackagesSorted == null || fluxModulesPackagesSorted.isEmpty())
				return "";

			// The last element in the comparator's order is returned. A null module, no matching
			// package, or any failure while fetching or parsing all give "", and failures are also
			// logged.
			return fluxModulesPackagesSorted.get(fluxModulesPackagesSorted.size() - 1);

		} catch (Exception e) {
			log.error("Erro ao tentar ler rpm's do repositório: " + module.getRepository().getURL(), e);
			return "";
		}

	}

	/**
	 * Module names become all their digit runs joined by dots, so "core-2.3-1.noarch" gives
	 * "2.3.1". A flux patch name keeps only its first digit run, so "flux-patch-42" gives "42".
	 */
	public String extractModuleVersion(String fluxModulePackageName) {

		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(fluxModulePackageName);

		if (EPackage.getPackageByPackageName(fluxModulePackageName).equals(EPackage.FLUX_PATCH))
			return extractFluxPatchVersionFromPackageName(m);

		return extractFluxModuleVersionFromPackageName(m);

	}

	private String extractFluxModuleVersionFromPackageName(Matcher m) {

		String result = "";

		while (m.find()) {
			result += "." + m.group();
		}

		return result.substring(1);

	}

	private String extractFluxPatchVersionFromPackageName(Matcher m) {

		String result = "";

		if (m.find()) {
			result = m.group();
		}

		return result;

	}
}
