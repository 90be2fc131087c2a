/*
 * Gives subclasses an open SFTP channel to the front proxy. doBiz reads the current bank login's
 * settings, opens a session and an sftp channel, and passes the request's parameter map to handle.
 * In finally it disconnects whatever it opened. Subclasses work only on that channel and build
 * their results with success or fail; the static helpers list plain files by name, join paths and
 * read parameters as strings.
 */
package kd.ebg.receipt.business.receipt.atom.impl;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * SFTP access to the front proxy with the current bank login's settings (ftpHost, ftpPort,
 * ftpUserName, ftpPassword). A connection or login failure throws a ReceiptException holding
 * "SFTP服务异常"; a missing file gives a FAIL response.
 */
abstract class AbstractFrontProxySftp implements IBankReceipt {

    /**
     * Milliseconds, applied separately to the session connect and to the channel connect.
     */
    private static final int TIMEOUT = 30000;

    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractFrontProxySftp.class);

    @Override
    public Object doBiz(BankReceiptRequest request) {
        EBContext context = EBContext.getContext();
        String bankLoginId = Objects.isNull(context) ? null : context.getBankLoginID();
        BankFtpProperties ftp = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        Session session = null;
        ChannelSftp channel = null;
        try {
            // 连接并登录前置机
            try {
                // The port goes through String.valueOf and trim, so " 22" still parses. A
                // non-numeric port throws NumberFormatException, which the catch below wraps like
                // any other connection failure.
                session = new JSch().getSession(ftp.getFtpUserName(), ftp.getFtpHost(),
                        Integer.parseInt(String.valueOf(ftp.getFtpPort()).trim()));
                session.setPassword(ftp.getFtpPassword());
                // JSch is told not to compare the host key with known hosts, so a connection to a
                // new host does not stop at key verification.
                session.setConfig("StrictHostKeyChecking", "no");
                session.connect(TIMEOUT);
                channel = (ChannelSftp) session.openChannel("sftp");
                channel.connect(TIMEOUT);
            } catch (Exception e) {
                // If the settings object is null, the NullPointerException from line one of this
                // block is wrapped here as well. The finally block still disconnects anything
                // already opened.
                throw sftpException(e);
            }
            try {
                return handle(channel, request.getParamsMap());
            } catch (SftpException e) {
                // 连接已断开按服务异常处理，其他（如文件不存在）返回失败
                if (!channel.isConnected()) {
                    throw sftpException(e);
                }
                logger.info("前置机文件操作失败：{}-{}", e.id, e.getMessage());
                return fail(e.getMessage());
            }
        } finally {
            // The channel is closed before the session it runs on. The null checks cover failures
            // that happen before either object was created.
            if (Objects.nonNull(channel)) {
                channel.disconnect();
            }
            if (Objects.nonNull(session)) {
                session.disconnect();
            }
        }
    }

    /**
     * 在已登录的通道上处理请求参数
     */
    protected abstract BankReceiptResponseEB handle(ChannelSftp channel, Map<String, Object> paramsMap) throws SftpException;

    /**
     * 目录下的文件（不含子目录），按文件名排序
     */
    protected static List<ChannelSftp.LsEntry> listFiles(ChannelSftp channel, String dir) throws SftpException {
        // Directory entries are dropped and the rest are sorted in String order, which is
        // case-sensitive and not numeric: "9.pdf" and "10.pdf" come out as "10.pdf", "9.pdf".
        List<ChannelSftp.LsEntry> files = new ArrayList<>(16);
        for (ChannelSftp.LsEntry entry : channel.ls(dir)) {
            if (!entry.getAttrs().isDir()) {
                files.add(entry);
            }
        }
        files.sort(Comparator.comparing(ChannelSftp.LsEntry::getFilename));
        return files;
    }

    protected static String remotePath(String dir, String fileName) {
        // Adds a slash only when dir lacks one, so "/r" and "/r/" both give "/r/x.pdf" for
        // "x.pdf".
        return dir.endsWith("/") ? dir + fileName : dir + "/" + fileName;
    }

    protected static String param(Map<String, Object> paramsMap, String key) {
        // A missing key and a null value both give null. Other values go through toString, so the
        // number 5 becomes "5".
        Object value = paramsMap.get(key);
        return Objects.isNull(value) ? null : value.toString();
    }

    protected static BankReceiptResponseEB success(Object data) {
        BankReceiptResponseEB response = new BankReceiptResponseEB();
        response.setCode(BankReceiptResponseEB.ResultEnum.SUCCESS.getCode());
        response.setData(data);
        return response;
    }

    protected static BankReceiptResponseEB fail(String message) {
        BankReceiptResponseEB response = new BankReceiptResponseEB();
        response.setCode(BankReceiptResponseEB.ResultEnum.FAIL.getCode());
        response.setMessage(message);
        return response;
    }

    /**
     * Logs the cause and returns the exception instead of throwing it, so callers write throw
     * sftpException(e). The message is the localized text, then ": ", then the cause's message.
     */
    private ReceiptException sftpException(Exception e) {
        logger.error("前置机SFTP服务异常", e);
        return new ReceiptException(ResManager.loadKDString("SFTP服务异常", "AbstractFrontProxySftp_0",
                "ebg-receipt-business", new Object[0]) + ": " + e.getMessage(), e);
    }
}
