// Stand-in for the PC Control server, the program the launcher starts; not the server itself.
// It only appends the path of the jar it runs from to started.log in its working directory, and listens on nothing.

import java.io.File;
import java.io.FileWriter;

public class Server {

    public static void main(String[] args) throws Exception {
        File jar = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FileWriter writer = new FileWriter("started.log", true);
        try {
            writer.write(jar.getPath() + "\n");
        } finally {
            writer.close();
        }
    }
}
