/*
 * Returns, as success data, the names of plain files in the front-proxy directory that pass two
 * optional filters, in the sorted order listFiles gives.
 */
package kd.ebg.receipt.business.receipt.atom.impl;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;

/**
 * 获取前置机目录frontProxyPath下文件名包含name（给出suffix时并以suffix结尾）的文件名列表。
 */
public class GetBankReceiptFileList extends AbstractFrontProxySftp {

    @Override
    protected BankReceiptResponseEB handle(ChannelSftp channel, Map<String, Object> paramsMap) throws SftpException {
        String name = param(paramsMap, "name");
        String suffix = param(paramsMap, "suffix");
        List<String> fileNames = new ArrayList<>(16);
        for (ChannelSftp.LsEntry entry : listFiles(channel, param(paramsMap, "frontProxyPath"))) {
            String fileName = entry.getFilename();
            // A null name turns this filter off. For example, name "0601" keeps "r_0601.pdf".
            if (name != null && !fileName.contains(name)) {
                continue;
            }
            // The suffix test is skipped when EBGStringUtils.isEmpty reports it empty. endsWith is
            // case-sensitive, so ".PDF" does not match "x.pdf".
            if (!EBGStringUtils.isEmpty(suffix) && !fileName.endsWith(suffix)) {
                continue;
            }
            fileNames.add(fileName);
        }
        // When nothing matches the result is still SUCCESS, with an empty list.
        return success(fileNames);
    }
}
