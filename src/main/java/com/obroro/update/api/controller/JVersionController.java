/*
 * REST endpoints under /api/v1/version that report installed modules and patches and read or
 * switch the active package repository. Listings come straight from the repositories, patches
 * sorted through PatchSortyByVersionComparator, while the repository endpoints go through
 * JModuleService and turn any thrown exception into a 400 with a JInfoRepository body.
 */
package com.obroro.update.api.controller;

import com.obroro.update.api.comparator.PatchSortyByVersionComparator;
import com.obroro.update.api.entity.JInfoRepository;
import com.obroro.update.api.entity.JModule;
import com.obroro.update.api.entity.JPatch;
import com.obroro.update.api.repository.IModuleRepository;
import com.obroro.update.api.repository.IPatchRepository;
import com.obroro.update.api.service.JModuleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/version")
@CrossOrigin(origins = "*")
public class JVersionController {

    @Autowired
    IPatchRepository patchRepository;

    @Autowired
    IModuleRepository moduleRepository;

    @Autowired
    JModuleService moduleService;

    @GetMapping("module")
    public ResponseEntity<List<JModule>> getModulesList() {
        return ResponseEntity.ok(moduleRepository.findAll());
    }

    @GetMapping("patch")
    public ResponseEntity<List<JPatch>> getPatchesInstalled() {
        // findAll returns a list that the in-place sort then reorders.
        List<JPatch> patchsInstalled = patchRepository.findAll();
        // Sorting numerically puts a patch numbered 9 before one numbered 10, which a plain string
        // order would reverse.
        patchsInstalled.sort(new PatchSortyByVersionComparator.WithPatch());

        return ResponseEntity.ok(patchsInstalled);
    }

    @GetMapping("repository")
    public ResponseEntity<JInfoRepository> getRepositoryName() {
        JInfoRepository infoResult = new JInfoRepository();
        try {
            // A null name makes the equals call below throw, and the catch turns that into a 400.
            String repoName = moduleService.getRepositoryActivated();
            infoResult.setName(repoName);
            // Only the exact name "beta" sets the flag; any other name leaves beta at its default
            // false.
            if (repoName.equals("beta")) {
                infoResult.setBeta(true);
            }
        } catch (Exception e) {
            // The body carries whatever was set before the failure, so the name may already be
            // filled in.
            return ResponseEntity.badRequest().body(infoResult);
        }
        return ResponseEntity.ok(infoResult);
    }

    @PostMapping("repository")
    public ResponseEntity<JInfoRepository> setIsBetaRepository(@RequestBody JInfoRepository infoRepository) {
        JInfoRepository infoResult = new JInfoRepository();
        try {
            // The service reports a refused switch with false instead of throwing; both paths end
            // in a 400 whose body has beta false.
            boolean result = moduleService.setIsBetaRepository(infoRepository.isBeta());
            if (!result) {
                infoResult.setBeta(false);
                return ResponseEntity.badRequest().body(infoResult);
            }
            infoResult.setBeta(infoRepository.isBeta());
            // The name is derived from the requested flag, not read back from the service.
            infoResult.setName(infoRepository.isBeta() ? "beta" : "official");

        } catch (Exception e) {
            infoResult.setBeta(false);
            return ResponseEntity.badRequest().body(infoResult);
        }
        return ResponseEntity.ok(infoResult);
    }
}
