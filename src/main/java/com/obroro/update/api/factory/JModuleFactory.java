/*
 * Builds JModule entities, either from a package description string or as placeholders from
 * EPackage. build and buildPbx split the string with JPackageUtil.normalizePackageInfo and look up
 * the display name and removability in EPackage by the package name in element 0. build also asks
 * JCrawlerService for the latest published version. buildDefaultModuleList turns EPackage entries
 * into version "0" placeholders through buildDefaultModule, and JSynchronizeDbJob merges those
 * with the installed modules.
 */
package com.obroro.update.api.factory;

import com.obroro.update.api.entity.JModule;
import com.obroro.update.api.enums.EPackage;
import com.obroro.update.api.service.JCrawlerService;
import com.obroro.update.api.util.JPackageUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JModuleFactory {

	@Autowired
	JCrawlerService crawlerService;

	/**
	 * Element 0 is the package name used for every EPackage lookup, and element 1 is the version,
	 * normalized per package. Element 2 goes where buildDefaultModule passes the "@" repository.
	 */
	public JModule build(String packageInfo) {
		String[] moduleInfoTemp = JPackageUtil.normalizePackageInfo(packageInfo);
		return new JModule(
				EPackage.getNameByPackageName(moduleInfoTemp[0]),
				moduleInfoTemp[0],
				JPackageUtil.normalizeVersion(moduleInfoTemp[0], moduleInfoTemp[1]),
				moduleInfoTemp[2],
				crawlerService
						.searchingForLastestRpmAvaibleByEPackage(
								EPackage.getPackageByPackageName(moduleInfoTemp[0])),
				EPackage.getCanRemoveByPackageName(moduleInfoTemp[0]));
	}

	public JModule buildPbx(String packageInfo) {
		// Every "|" is stripped before splitting, and element 3 rather than 2 fills the repository
		// slot. The latest version is left empty, so no crawler call is made.
		String[] moduleInfoTemp = JPackageUtil.normalizePackageInfo(packageInfo.replace("|", ""));
		return new JModule(
				EPackage.getNameByPackageName(moduleInfoTemp[0]),
				moduleInfoTemp[0],
				moduleInfoTemp[1],
				moduleInfoTemp[3],
				"",
				EPackage.getCanRemoveByPackageName(moduleInfoTemp[0]));
	}

	/**
	 * For LEUCOPBX the latest version is always "0". Otherwise an empty crawler result becomes
	 * null (for example "" gives null, "2.1" stays "2.1"), and every placeholder is marked
	 * removable.
	 */
	public JModule buildDefaultModule(String moduleName, String packageName, String lastVersionAvailable) {
		return new JModule(moduleName,
				packageName,
				"0",
				"@",
				moduleName.equals(EPackage.LEUCOPBX.getName()) ? "0" : (!lastVersionAvailable.equals("") ? lastVersionAvailable : null ),
				true);
	}

	/**
	 * FLUX_PATCH is skipped because patches get their own placeholder from
	 * JPatchFactory.buildDefault.
	 */
	public List<JModule> buildDefaultModuleList() {
		return EPackage.getAll()
				.stream().filter( moduleEnum -> ! moduleEnum.equals(EPackage.FLUX_PATCH))
				.map(moduleEnum -> buildDefaultModule(
						moduleEnum.getName(),
						moduleEnum.getPackageName(),
						crawlerService.searchingForLastestRpmAvaibleByEPackage(moduleEnum))).collect(Collectors.toList());
	}

}
