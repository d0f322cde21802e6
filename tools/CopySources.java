// Build step run by exec-maven-plugin (java tools/CopySources.java ...), JDK only.
// Copies the app's sources (src/main/java) into one source root for kotlinc and javac, leaving out the
// files named in the list of files still out of the build (one path per line, relative to src/main/java;
// a path ending in / leaves out a whole folder; # starts a comment), and adds the java/ folder of every
// stand-in under stubs/ (stubs/<library>/java).
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

public class CopySources {
    public static void main(String[] args) throws IOException {
        Path src = Paths.get(args[0]), list = Paths.get(args[1]), stubs = Paths.get(args[2]), out = Paths.get(args[3]);
        List<String> left = new ArrayList<>();
        if (Files.exists(list))
            for (String l : Files.readAllLines(list)) {
                l = l.replaceFirst("#.*", "").trim();
                if (!l.isEmpty()) left.add(l);
            }
        if (Files.exists(out)) try (Stream<Path> s = Files.walk(out)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
        int n = copy(src, out, left);
        if (Files.isDirectory(stubs)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(stubs)) {
            for (Path d : ds) if (Files.isDirectory(d.resolve("java"))) n += copy(d.resolve("java"), out, List.of());
        }
        System.out.printf("[CopySources] %d files, %d entries left out%n", n, left.size());
    }

    static int copy(Path from, Path to, List<String> left) throws IOException {
        int n = 0;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String rel = from.relativize(p).toString().replace('\\', '/');
                if (left.stream().anyMatch(e -> e.endsWith("/") ? rel.startsWith(e) : rel.equals(e))) continue;
                Path t = to.resolve(rel);
                Files.createDirectories(t.getParent());
                Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
                n++;
            }
        }
        return n;
    }
}
