/*
 * Scans the name-sorted plain files once and returns the chosen file's size in bytes as success
 * data. When nothing matches, it returns a FAIL whose message contains the search text.
 */
package kd.ebg.receipt.business.receipt.atom.impl;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;

/**
 * 获取前置机目录frontProxyPath下文件名包含name的文件大小（十进制字符串）；同名文件优先，否则取按名排序的第一个。
 */
public class GetBankReceiptFileSize extends AbstractFrontProxySftp {

    @Override
    protected BankReceiptResponseEB handle(ChannelSftp channel, Map<String, Object> paramsMap) throws SftpException {
        String name = param(paramsMap, "name");
        ChannelSftp.LsEntry found = null;
        for (ChannelSftp.LsEntry entry : listFiles(channel, param(paramsMap, "frontProxyPath"))) {
            String fileName = entry.getFilename();
            // An exact name match wins and stops the scan; otherwise the first contains-match in
            // sorted order is kept. Searching for "a" over a1, a2, a gives a; over a1, a2 it gives
            // a1.
            if (fileName.equals(name)) {
                found = entry;
                break;
            }
            // A null name matches nothing, so the result is FAIL and the message shows "null".
            if (found == null && name != null && fileName.contains(name)) {
                found = entry;
            }
        }
        if (found == null) {
            return fail(String.format(ResManager.loadKDString("前置机上没有文件名包含%s的文件。", "GetBankReceiptFileSize_0",
                    "ebg-receipt-business", new Object[0]), name));
        }
        return success(String.valueOf(found.getAttrs().getSize()));
    }
}
