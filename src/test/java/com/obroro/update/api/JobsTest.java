/*
 * Boots the full application with MockMvc and drives module and patch synchronization, queued
 * installs, updates and removals, repository switching and refused requests through the HTTP
 * endpoints. startStandIns runs once before all tests. It resets the stub state folder, seeds the
 * framework module, deletes the beta repository file and starts RpmRepoServer as a child JVM, and
 * then routes the JVM's http requests to that server as a proxy. queue posts an action and then
 * polls the pending list through awaitQueueEmpty until the scheduled job has drained it, so each
 * assertion sees the effect of the step before. All tests share one state folder and one set of
 * installed packages.
 */
package com.obroro.update.api;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obroro.update.api.entity.JCommand;
import com.obroro.update.api.util.JCommandUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.util.FileSystemUtils;

/**
 * The jobs through the service's own endpoints and scheduled jobs, with the real commands run
 * against the stand-ins of stubs/ (stubs/bin is first on PATH for the test run; see pom.xml).
 */
@SpringBootTest
@AutoConfigureMockMvc
class JobsTest {

    /**
     * The failed-switch test puts a directory at this path. startStandIns deletes any file left
     * here.
     */
    static final Path BETA_REPO = Path.of("/etc/yum.repos.d/flux-beta.repo");
    /**
     * JSONPath filter that yields a list. contains(...) requires that list to match exactly, so
     * exactly one flux-cdr.noarch entry must exist.
     */
    static final String CDR = "$[?(@.packageName=='flux-cdr.noarch')]";

    /**
     * Kept so that stopStandIns can end the child JVM.
     */
    static Process repoServer;

    @Autowired
    MockMvc mvc;

    @BeforeAll
    static void startStandIns() throws Exception {
        // STUB_STATE must be set in the environment, or Path.of fails here before any test runs.
        Path state = Path.of(System.getenv("STUB_STATE"));
        FileSystemUtils.deleteRecursively(state);
        Files.createDirectories(state);
        Files.writeString(state.resolve("amportal-modules"), "framework 15.0.16.23 Enabled GPLv3+\n");
        Files.createDirectories(BETA_REPO.getParent());
        Files.deleteIfExists(BETA_REPO);

        int port;
        // Port 0 makes the OS pick a free port. The socket is closed right away so that the child
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Launches the server as a single-file source program on the same Java installation as the
        // tests. inheritIO sends its output to the test log.
        repoServer = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/RpmRepoServer.java", String.valueOf(port), "stubs/repo").inheritIO().start();
        // Tries to connect up to 301 times, 100 ms apart (about 30 s), and then rethrows the last
        // connection failure.
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException notYet) {
                if (tries == 300)
                    throw notYet;
                Thread.sleep(100);
            }
        }
        // From here on, http URLs the JVM opens, JFileUrlReaderUtil's included, go to the child
        // server, which takes the target host from the request.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @AfterAll
    static void stopStandIns() {
        repoServer.destroy();
    }

    @Test
    void synchronizedModulesHoldTheLatestVersionsAndTheFramework() throws Exception {
        // No action is queued first, so these values come from synchronization alone.
        // messenger.noarch appears with version "0".
        mvc.perform(get("/api/v1/version/module"))
                .andExpect(jsonPath(CDR + ".lastVersionAvailable", contains("1.10.0.1")))
                .andExpect(jsonPath("$[?(@.packageName=='framework')].version", contains("15.0.16.23")))
                .andExpect(jsonPath("$[?(@.packageName=='messenger.noarch')].version", contains("0")));
    }

    @Test
    void patchUpdateInstallsEachMissingPatchInOrder() throws Exception {
        // Action code 2 on a patch. contains checks order as well as content, so a missing, extra
        // or reordered patch fails the test.
        queue("flux-patch", 2);
        mvc.perform(get("/api/v1/version/patch")).andExpect(jsonPath("$[*].packageName",
                contains("flux-patch-0.noarch", "flux-patch-1.noarch", "flux-patch-2.noarch", "flux-patch-3.noarch")));
    }

    @Test
    void modulesAreInstalledUpdatedFromBetaAndRemoved() throws Exception {
        // Code 1 installs the package. yum lists it as 1.10.0-1, and the endpoint reports the
        // dotted form 1.10.0.1.
        queue("flux-cdr.noarch", 1);
        assertTrue(installed().contains("flux-cdr.noarch 1.10.0-1"));
        mvc.perform(get("/api/v1/version/module")).andExpect(jsonPath(CDR + ".version", contains("1.10.0.1")));

        // The POST answers with the new repository, and the GET after it shows the choice was
        // kept.
        switchRepository(true).andExpect(content().json("{\"name\":\"beta\",\"beta\":true}"));
        mvc.perform(get("/api/v1/version/repository")).andExpect(content().json("{\"name\":\"beta\",\"beta\":true}"));
        // Waits for any pending work before versions are read. On beta, the newest patch becomes
        // "4" and flux-cdr becomes 1.11.0.1.
        awaitQueueEmpty();
        mvc.perform(get("/api/v1/version/patch")).andExpect(jsonPath("$[0].lastVersionAvailable").value("4"));
        mvc.perform(get("/api/v1/version/module")).andExpect(jsonPath(CDR + ".lastVersionAvailable", contains("1.11.0.1")));
        queue("flux-cdr.noarch", 2);
        mvc.perform(get("/api/v1/version/module")).andExpect(jsonPath(CDR + ".version", contains("1.11.0.1")));

        // Back on the official repository, code 3 removes the package. Its version drops to "0"
        // and the newest version returns to 1.10.0.1.
        switchRepository(false).andExpect(content().json("{\"name\":\"official\",\"beta\":false}"));
        queue("flux-cdr.noarch", 3);
        assertFalse(installed().contains("flux-cdr"));
        mvc.perform(get("/api/v1/version/module"))
                .andExpect(jsonPath(CDR + ".version", contains("0")))
                .andExpect(jsonPath(CDR + ".lastVersionAvailable", contains("1.10.0.1")));
    }

    @Test
    void updatesThatCannotBeDoneAreRefused() throws Exception {
        // The endpoint returns 403 for authenticator-api.noarch and 400 for an unknown package or
        // a null action code. The empty list that follows shows that none of these was queued.
        postUpdate("authenticator-api.noarch", 3).andExpect(status().isForbidden());
        postUpdate("nosuch.noarch", 3).andExpect(status().isBadRequest());
        postUpdate("flux-cdr.noarch", null).andExpect(status().isBadRequest());
        mvc.perform(get("/api/v1/update")).andExpect(content().json("[]"));
    }

    @Test
    void failedRepositorySwitchAnswersBadRequest() throws Exception {
        // A folder in the place of the repository file makes its "rm -f" fail.
        Files.createDirectory(BETA_REPO);
        // finally removes the directory even when an expectation fails, so later switches are not
        // affected.
        try {
            // beta false in the body shows that the official repository stays selected after the
            // failed switch.
            switchRepository(true).andExpect(status().isBadRequest()).andExpect(jsonPath("$.beta").value(false));
            mvc.perform(get("/api/v1/update")).andExpect(content().json("[]"));
        } finally {
            Files.delete(BETA_REPO);
        }
    }

    @Test
    void commandsEndWhenTheyWriteMuchToStderr() {
        // A child that writes more than a pipe holds to stderr stalls until that stream is read.
        // assertTimeoutPreemptively runs the call on another thread and fails it after 30 s
        // instead of hanging.
        Map<String, List<String>> result = assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> JCommandUtil.executeCommand(new JCommand("yes error | head -n 20000 >&2; echo done")));
        // stdout and stderr come back as separate lists under the two constants, one entry per
        // line.
        assertEquals(List.of("done"), result.get(JCommandUtil.COMMAND_MESSAGE_RESULT));
        assertEquals(20000, result.get(JCommandUtil.COMMAND_ERROR_RESULT).size());
    }

    /** Queues the action, then waits for the pending-update job to have done it. */
    void queue(String packageName, int actionCode) throws Exception {
        // Only a 200 answer is awaited, so a refusal fails here before any polling.
        postUpdate(packageName, actionCode).andExpect(status().isOk());
        awaitQueueEmpty();
    }

    ResultActions postUpdate(String packageName, Integer actionCode) throws Exception {
        // The body is built by concatenation. packageName is not escaped, and a null actionCode
        // becomes JSON null.
        return mvc.perform(post("/api/v1/update").contentType(MediaType.APPLICATION_JSON)
                .content("{\"packageName\":\"" + packageName + "\",\"actionCode\":" + actionCode + "}"));
    }

    ResultActions switchRepository(boolean beta) throws Exception {
        return mvc.perform(post("/api/v1/version/repository").contentType(MediaType.APPLICATION_JSON)
                .content("{\"beta\":" + beta + "}"));
    }

    void awaitQueueEmpty() throws Exception {
        // Polls up to 120 times, 500 ms apart, which gives the 60 s in the message. The body must
        // be exactly "[]", so any whitespace inside it counts as a non-empty list.
        for (int tries = 0; tries < 120; tries++) {
            if (mvc.perform(get("/api/v1/update")).andReturn().getResponse().getContentAsString().equals("[]"))
                return;
            Thread.sleep(500);
        }
        throw new AssertionError("the pending updates were not done within 60 s");
    }

    static String installed() throws Exception {
        // Squeezes yum's column padding to single spaces so that lines read like "flux-cdr.noarch
        // 1.10.0-1".
        return String.join("\n", JCommandUtil.getMessageResult(new JCommand("yum list installed"))).replaceAll(" +", " ");
    }
}
