/*
 * Checks that CSVRender turns a JSON renderer spec and a map of values into CSV text, and that
 * CSVRenderManager loads named renderers from the files of a directory. The expected strings show
 * the rules: the header comes first, rows end in CRLF, values are quoted only where needed, and a
 * pattern that cannot be evaluated aborts the render.
 */
package com.syrolix.pubutil.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.syrolix.util.EpiException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.jena.atlas.json.JSON;
import org.junit.Test;

/**
 * The rendering rules that publishing rests on, and the renderer files.
 */
public class CSVRenderTest {

    @Test
    public void rendersColumnsInOrderWithQuotingBindingsAndNullResults() {
        // The bind entry sets reason to {nothing}, yet the expected label is 7-spill and the
        // reason column holds spill, so the supplied value is expected to win over that binding.
        CSVRender render = new CSVRender(JSON.parse("{\"name\": \"t\","
                + " \"bind\": [{\"label\": \"{bw}-{reason}\", \"reason\": \"{nothing}\"}],"
                + " \"columns\": [{\"z\": \"{bw}\"}, {\"a\": \"{label}\", \"note\": \"{note}\"}, {\"missing\": \"{nothing}\"},"
                + " {\"reason\": \"{reason}\"}, {\"empty\": \"{blank}\"}]}"));
        String csv = render.renderCSV(Map.of("bw", "7", "reason", "spill", "note", "say \"hi\", then go", "blank", ""));
        // Column order follows the array, so z comes before a. The object with a and note gives
        // two columns. An unknown name gives an empty unquoted cell, while an empty string gives
        // "". A value with quotes and a comma is wrapped, with each quote doubled.
        assertEquals("z,a,note,missing,reason,empty\r\n7,7-spill,\"say \"\"hi\"\", then go\",,spill,\"\"\r\n", csv);
    }

    @Test(expected = EpiException.class)
    public void failingPatternAbortsRender() {
        // The pattern {bw +} cannot be evaluated, and the test expects EpiException instead of an
        // empty cell.
        new CSVRender(JSON.parse("{\"name\": \"t\", \"columns\": [{\"bad\": \"{bw +}\"}]}")).renderCSV(Map.of("bw", "1"));
    }

    @Test
    public void readsYamlDocumentsAndJsonAndIgnoresOtherFiles() throws Exception {
        Path dir = Files.createTempDirectory("renderers");
        // The two YAML documents split by --- are expected to give two renderers, a and b.
        Files.writeString(dir.resolve("two.yaml"), "name: a\ncolumns:\n  - x: \"{bw}\"\n---\nname: b\n");
        Files.writeString(dir.resolve("c.json"), "{\"name\": \"c\"}");
        Files.writeString(dir.resolve("d.txt"), "name: d\n");
        CSVRenderManager manager = new CSVRenderManager();
        manager.setDirectory(dir.toString());
        assertEquals("x\r\n5\r\n", manager.get("a").renderCSV(Map.of("bw", "5")));
        assertNotNull(manager.get("b"));
        assertNotNull(manager.get("c"));
        // The .txt file is expected to be skipped, so its renderer d is never found.
        assertNull(manager.get("d"));
    }
}
