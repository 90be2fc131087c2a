/*
 * Runs on the base class's open channel. stat is called first, so a missing remote file turns into
 * a FAIL before any local directory or file is touched.
 */
package kd.ebg.receipt.business.receipt.atom.impl;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.util.Map;

import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;

/**
 * 从前置机下载回单文件：frontProxyPath/fileName 下载到本地 bakFilePath/fileName，成功时data为本地文件路径。
 */
public class BankReceiptDownload extends AbstractFrontProxySftp {

    @Override
    protected BankReceiptResponseEB handle(ChannelSftp channel, Map<String, Object> paramsMap) throws SftpException {
        String fileName = param(paramsMap, "fileName");
        String remote = remotePath(param(paramsMap, "frontProxyPath"), fileName);
        // 文件不存在时抛出SSH_FX_NO_SUCH_FILE，返回失败
        channel.stat(remote);
        // A null bakFilePath throws NullPointerException here, which the base class does not
        // catch, though it still disconnects.
        File dir = new File(param(paramsMap, "bakFilePath"));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File localFile = new File(dir, fileName);
        try {
            channel.get(remote, localFile.getPath());
        } catch (SftpException e) {
            // 删除下载了一半的文件
            localFile.delete();
            // Rethrowing the original SftpException lets the base class decide between a FAIL
            // response and a service exception.
            throw e;
        }
        return success(localFile.getPath());
    }
}
