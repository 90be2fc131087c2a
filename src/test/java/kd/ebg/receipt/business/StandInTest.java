package kd.ebg.receipt.business;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import standin.World;

/**
 * Shared fixture: the example data (tenant 1001, bank version DEMO_DC, login L1, accounts
 * 6222000000000001/2, details of 2024-03-01) loaded into a fresh store under a temporary work dir,
 * with the front-proxy and bank stand-ins running.
 */
public abstract class StandInTest {

    protected static final String CUSTOM_ID = "1001";
    protected static final String VERSION = "DEMO_DC";
    protected static final String LOGIN = "L1";
    protected static final String ACC1 = "6222000000000001";
    protected static final String ACC2 = "6222000000000002";

    @TempDir
    protected Path work;

    protected World world;

    @BeforeEach
    void startWorld() throws IOException {
        world = new World(new File("stubs/example/data.json"), work.toFile());
        context();
    }

    @AfterEach
    void stopWorld() {
        world.close();
        EBContext.destroy();
    }

    /** The gateway's context for the example customer, bank version and login. */
    protected EBContext context() {
        EBContext context = EBContext.builder().customID(CUSTOM_ID).bankVersionID(VERSION).bankLoginID(LOGIN).build();
        EBContext.setContext(context);
        return context;
    }

    /** A task request of the example login for the date (yyyyMMdd), as the schedule builds it. */
    protected static ReceiptHandlerRequest request(String type, String transDate, long taskId) {
        ReceiptHandlerRequest request = new ReceiptHandlerRequest();
        request.setType(type);
        request.setBankVersion(VERSION);
        request.setBankLoginId(LOGIN);
        request.setCustomId(CUSTOM_ID);
        request.setBatchSeqId("B1");
        request.setTaskId(taskId);
        request.setTransDate(transDate);
        return request;
    }

    /** A file in the login's front-proxy folder; name and content as given. */
    protected Path frontProxyFile(String name, String content) throws IOException {
        Path file = world.frontProxyRoot().toPath().resolve(LOGIN).resolve(name);
        Files.createDirectories(file.getParent());
        return Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Removes every file of the login's front-proxy folder. */
    protected void emptyFrontProxy() throws IOException {
        File[] files = world.frontProxyRoot().toPath().resolve(LOGIN).toFile().listFiles();
        for (File file : files == null ? new File[0] : files) {
            Files.delete(file.toPath());
        }
    }
}
