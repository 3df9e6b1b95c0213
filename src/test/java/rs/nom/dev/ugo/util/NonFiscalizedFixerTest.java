package rs.nom.dev.ugo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class NonFiscalizedFixerTest {

    // a receipt missing from the JIR map is set back to unfiscalised, so a log that can't be read must stop the fixer
    @Test
    public void unreadableJirLogIsNotTakenAsEmpty() throws Exception {
        File log = new File("jir_log_fixer_test.txt");
        // Each line is zki|id|jir, and the map is keyed by the zki.
        Files.write(log.toPath(), "zki1|1|jir-1\nzki2|2|jir-2\n".getBytes());
        assertEquals("jir-2", NonFiscalizedFixer.parseJirLog(log.toPath()).get("zki2"));
        // Once the file is deleted, parsing must throw instead of returning an empty map.
        log.delete();
        try {
            NonFiscalizedFixer.parseJirLog(log.toPath());
            fail();
        } catch (Exception expected) {
        }
    }
}
