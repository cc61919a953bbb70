/*
 * Writes a list to a UTF-8 text file, one entry a line, making the parent folders first; a failure
 * is printed on standard error, not thrown.
 */
package Commons;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Writes a list as a text file, one line per entry.
 */
public class MyWriter {

    public void apply(String path, List list) {
        // Made absolute so that getParentFile is not null for a bare file name.
        File file = new File(path).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            for (Object line : list) {
                out.println(line);
            }
        } catch (IOException e) {
            System.err.println("cannot write " + path + ": " + e.getMessage());
        }
    }
}
