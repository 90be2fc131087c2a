package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import kd.ebg.egf.common.model.bank.login.BankLogin;

/**
 * Stand-in for the platform's start-up, shared by the host and the tests: loads a data file into the
 * store under a work dir, copies the data's front-proxy folder there (the example stays untouched),
 * starts the front-proxy (SFTP) and bank (HTTP) stand-ins on 127.0.0.1 and points every bank login's
 * settings at them.
 */
public final class World implements AutoCloseable {

    private final FrontProxyServer frontProxy = new FrontProxyServer();
    private final BankServer bank = new BankServer();
    private final File frontProxyRoot;
    private final int ftpPort;
    private final int bankPort;

    public World(File dataFile, File workDir) throws IOException {
        JSONObject data = DataLoader.load(dataFile.getAbsoluteFile(), workDir.getAbsoluteFile());
        JSONObject settings = data.getJSONObject("settings");
        String rawRoot = settings == null ? null : settings.getString("frontProxyRoot");
        frontProxyRoot = new File(Store.setting("frontProxyRoot", new File(workDir, "frontproxy").getPath()));
        Store.settings().put("frontProxyRoot", frontProxyRoot.getPath());
        if (rawRoot != null && !new File(rawRoot).isAbsolute()) {
            copyTree(new File(dataFile.getAbsoluteFile().getParentFile(), rawRoot).toPath(), frontProxyRoot.toPath());
        }
        String user = Store.setting("ftpUserName", "standin");
        String password = Store.setting("ftpPassword", "standin");
        ftpPort = frontProxy.start(frontProxyRoot.toPath(), user, password);
        bankPort = bank.start();
        for (Object row : Store.rows("bank_login")) {
            Map<String, String> values = new LinkedHashMap<>();
            values.put("ftpHost", "127.0.0.1");
            values.put("ftpPort", String.valueOf(ftpPort));
            values.put("ftpUserName", user);
            values.put("ftpPassword", password);
            values.put("bankHost", "127.0.0.1");
            values.put("bankPort", String.valueOf(bankPort));
            Store.putLoginSettings(((BankLogin) row).getId(), values);
        }
    }

    /** The folder the front proxy serves. */
    public File frontProxyRoot() {
        return frontProxyRoot;
    }

    public int ftpPort() {
        return ftpPort;
    }

    public int bankPort() {
        return bankPort;
    }

    @Override
    public void close() {
        frontProxy.stop();
        bank.stop();
    }

    private static void copyTree(Path source, Path target) throws IOException {
        if (!Files.isDirectory(source)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
