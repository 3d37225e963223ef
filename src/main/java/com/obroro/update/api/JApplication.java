/*
 * Starts the Spring Boot application and, as a CommandLineRunner, receives a callback once the
 * context is ready; IModuleRepository and JSynchronizeDbJob are injected into it as fields.
 */
package com.obroro.update.api;

import com.obroro.update.api.job.JSynchronizeDbJob;
import com.obroro.update.api.repository.IModuleRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class JApplication implements CommandLineRunner {

    @Autowired
    IModuleRepository moduleRepository;


    public static void main(String[] args) {
        SpringApplication.run(JApplication.class, args);
    }

    @Autowired
    JSynchronizeDbJob synchronizeDbJob;

    /**
     * Spring Boot calls this once after startup with the command-line arguments, and the empty
     * body means startup runs no extra work.
     */
    @Override
    public void run(String... strings) throws Exception {
    }


}
