/*
 * Builds JPatch entities. build parses an installed package string the same way
 * JModuleFactory.build does, and buildDefault makes the FLUX_PATCH placeholder. Both fill the
 * latest published patch from JCrawlerService and pass false as the last constructor argument.
 */
package com.obroro.update.api.factory;

import com.obroro.update.api.entity.JPatch;
import com.obroro.update.api.enums.EPackage;
import com.obroro.update.api.service.JCrawlerService;
import com.obroro.update.api.util.JPackageUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JPatchFactory {

	@Autowired
	JCrawlerService crawlerService;

	public JPatch build(String packageInfo) {
		String[] moduleInfoTemp = JPackageUtil.normalizePackageInfo(packageInfo);
		return new JPatch(EPackage.getNameByPackageName(moduleInfoTemp[0]), moduleInfoTemp[0],
				JPackageUtil.normalizeVersion(moduleInfoTemp[0], moduleInfoTemp[1]), moduleInfoTemp[2],
				crawlerService.searchingForLastestRpmAvaibleByEPackage(
						EPackage.getPackageByPackageName(moduleInfoTemp[0])),
				false);
	}

	/**
	 * Version "0" is what JSynchronizeDbJob.notExistPatch checks on the first installed entry to
	 * treat the host as having no patch.
	 */
	public JPatch buildDefault() {
		return new JPatch(EPackage.FLUX_PATCH.getName(),
				EPackage.FLUX_PATCH.getShortPackageName() + "-0.noarch",
				"0",
				"@flux-updates",
				crawlerService.searchingForLastestRpmAvaibleByEPackage(EPackage.FLUX_PATCH),
				false);
	}

}
