/*
 * REST endpoints under /api/v1/update that list queued package actions and queue new ones. A
 * posted request is checked against EPackage by package-name prefix before it is stored through
 * IPendingUpdateRepository.
 */
package com.obroro.update.api.controller;

import com.obroro.update.api.entity.JPendingUpdate;
import com.obroro.update.api.enums.EPackage;
import com.obroro.update.api.repository.IPendingUpdateRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/update")
@CrossOrigin(origins = "*")
public class JUpdateController {

    @Autowired
    IPendingUpdateRepository pendingUpdateRepository;

    /**
     * Returns every stored pending update with status 200, in whatever order the repository gives.
     */
    @GetMapping
    public ResponseEntity<List<JPendingUpdate>> getPendingUpdates() {
        return ResponseEntity.status(HttpStatus.OK).body(pendingUpdateRepository.findAll());
    }

    @PostMapping(consumes=MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<JPendingUpdate> addPendingUpdate(@RequestBody JPendingUpdate pendingUpdate) {
        // Skipping the lookup for a null name avoids the NullPointerException that startsWith
        // would raise inside EPackage.
        EPackage ePackage = pendingUpdate.getPackageName() == null ? null : EPackage.getPackageByPackageName(pendingUpdate.getPackageName());
        // An action code and a package known to EPackage are both required, otherwise 400; the
        // code's value is not checked against INSTALL, UPDATE or UNINSTALL.
        if(pendingUpdate.getActionCode() == null || ePackage == null) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
        }
        // Only uninstalls are limited, and only for packages flagged not removable; for example
        // "authenticator-api-2.0" matches AUTHENTICATOR, whose flag is false, so the request gets
        // 403.
        if(pendingUpdate.getActionCode() == JPendingUpdate.UNINSTALL && !ePackage.getCanRemove()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        // The saved entity is returned, so the caller gets the generated id.
        return ResponseEntity.ok(pendingUpdateRepository.save(pendingUpdate));
    }
}
