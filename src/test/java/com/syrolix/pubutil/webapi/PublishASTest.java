/*
 * Publishes the AS form through the running app from WebAppFixture and checks the CSV files this
 * leaves in target/work and under target/published. It also swaps in an ActionManager whose
 * publish script fails and expects the failure page.
 */
package com.syrolix.pubutil.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrolix.appbase.tasks.ActionManager;
import com.syrolix.pubutil.core.PubUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Publishing a form through the running app.
 */
public class PublishASTest extends WebAppFixture {

    @Test
    public void appIsUp() throws Exception {
        // A 404 for a path that does not exist is enough to show that the server answers requests.
        assertEquals(404, get(client, "/assets/x").statusCode());
    }

    @Test
    public void publishesCsvForAsAndPrf() throws Exception {
        // The file list is taken before the post so that removeAll leaves only the files this post
        // wrote.
        List<String> before = workFiles();
        assertEquals("/ui/index", login(client, "admin", ADMIN_PASSWORD));
        // The prfCheck value asks for a PRF file as well as the AS file, and a reason with a comma
        // tests quoting in the output.
        String page = post(client, "/api/publishAS", "bw", "4321", "reason", "sewage, storm", "prfCheck", "publishPRF").body();
        assertTrue(page, page.contains("<h1>Published</h1>") && page.contains("4321"));

        List<String> added = workFiles();
        added.removeAll(before);
        // One AS file and one PRF file.
        assertEquals(2, added.size());
        for (String name : added) {
            String[] rows = Files.readString(Path.of("target/work", name)).split("\r\n");
            boolean prf = name.startsWith("request-prf-as-csv-");
            assertEquals(prf ? "bathingWater,reason,published" : "bathingWater,reason,reference,published", rows[0]);
            // Only the start of the published value is checked, as it differs on every run. The AS
            // file alone carries a reference, AS- plus the bw.
            assertTrue(rows[1], rows[1].startsWith(prf ? "4321,\"sewage, storm\",20" : "4321,\"sewage, storm\",AS-4321,20"));
            // Each file is also expected under a folder for its kind, prf or as.
            assertTrue(new File("target/published/" + (prf ? "prf/" : "as/") + name).exists());
        }
    }

    @Test
    public void failingActionGivesFailurePage() throws Exception {
        Path dir = Files.createTempDirectory("actions");
        // An executable shell script at publish/as that prints a message and exits with status 3.
        // It needs /bin/sh to run.
        Path script = Files.createDirectories(dir.resolve("publish")).resolve("as");
        Files.writeString(script, "#!/bin/sh\necho cannot publish\nexit 3\n");
        script.toFile().setExecutable(true);
        ActionManager failing = new ActionManager();
        failing.setDirectory(dir.toString());
        // The app shares this manager across requests, so the original is put back in finally even
        // when an assertion fails.
        ActionManager shipped = PubUtil.get().getActionManager();
        PubUtil.get().setActionManager(failing);
        try {
            login(client, "admin", ADMIN_PASSWORD);
            String page = post(client, "/api/publishAS", "bw", "99", "prfCheck", "publishPRF").body();
            assertTrue(page, page.contains("<h1>Publishing failed</h1>"));
        } finally {
            PubUtil.get().setActionManager(shipped);
        }
    }

    private List<String> workFiles() {
        // File.list gives null when target/work does not exist yet. The result is copied into an
        // ArrayList so that removeAll can change it.
        String[] names = new File("target/work").list();
        return new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
    }
}
