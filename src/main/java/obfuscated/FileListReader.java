package obfuscated;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class FileListReader {

    // the file's non-empty lines, trimmed; empty, with a line on standard error, when unreadable
    public ArrayList readList(String path) {
        ArrayList<String> list = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(path))) {
                if (!line.trim().isEmpty()) {
                    list.add(line.trim());
                }
            }
        } catch (IOException e) {
            System.err.println("cannot read " + path + ": " + e);
        }
        return list;
    }
}
