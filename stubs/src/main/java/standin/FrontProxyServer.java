package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Stand-in for the bank front proxy: an SFTP server (Apache SSHD) on 127.0.0.1 at a free port,
 * password login with one user, serving a local root folder (a login's frontProxyPath "/L1" is
 * root/L1).
 */
public class FrontProxyServer {

    private SshServer server;

    /** Starts the server and returns its port. */
    public int start(Path root, String user, String password) {
        try {
            Files.createDirectories(root);
            server = SshServer.setUpDefaultServer();
            server.setHost("127.0.0.1");
            server.setPort(0);
            // host key generated in memory, not written anywhere
            server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
            server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
            server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
            server.setFileSystemFactory(new VirtualFileSystemFactory(root.toAbsolutePath()));
            server.start();
            return server.getPort();
        } catch (IOException e) {
            throw new IllegalStateException("front proxy did not start: " + e.getMessage(), e);
        }
    }

    public void stop() {
        if (server != null) {
            try {
                server.stop(true);
            } catch (IOException e) {
                // stopping anyway
            }
            server = null;
        }
    }
}
