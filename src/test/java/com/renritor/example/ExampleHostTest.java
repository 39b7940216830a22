/*
 * Runs ExampleHost.main on a workspace inside a temporary folder, captures what it prints, and
 * checks the trust store summary line and the first certificate line that follows it.
 */
package com.renritor.example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ExampleHostTest {

    @Test
    void mainStartsTheHostAndListsTheTrustStore(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush makes each println reach the buffer at once. The finally block restores the
        // console even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            ExampleHost.main(new String[] {dir.resolve("workspace").toString()});
        } finally {
            System.setOut(console);
        }
        // Group 1 is the trust store path, group 2 the certificate count, group 3 the first alias
        // and group 4 its key size. The certificate line must come straight after the summary.
        Matcher matcher = Pattern.compile("Trust store (.+): (\\d+) certificates\n([^\n]+), (\\d+) bits\n").matcher(out.toString());
        assertTrue(matcher.find(), out.toString());
        // The trust store file has to exist and lie under the test folder, that is, inside the
        // workspace it was built in.
        assertTrue(Files.isRegularFile(Path.of(matcher.group(1))) && Path.of(matcher.group(1)).startsWith(dir));
        // Expects more than 50 certificates and a positive key size for the first one.
        assertTrue(Integer.parseInt(matcher.group(2)) > 50 && Integer.parseInt(matcher.group(4)) > 0);
    }
}
