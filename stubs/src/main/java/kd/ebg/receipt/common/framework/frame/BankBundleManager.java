// Stand-in for the receipt common module's bank registry: implementations found with ServiceLoader.
package kd.ebg.receipt.common.framework.frame;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankListEntity;
import standin.Store;

public class BankBundleManager {

    private static final BankBundleManager INSTANCE = new BankBundleManager();

    public static BankBundleManager getInstance() {
        return INSTANCE;
    }

    /** The bank version's names, display name first; empty for an unknown version. */
    public List<String> getBankKeyWords(String bankVersionID) {
        BankListEntity version = bankVersionID == null ? null : Store.row("bank_version", bankVersionID);
        List<String> keyWords = version == null ? null : version.getKeyWords();
        return keyWords == null ? new ArrayList<>(1) : new ArrayList<>(keyWords);
    }

    /**
     * The first implementation of type for a known bank version that is not bound to another
     * version (getBankVersionID()) and whose match(request), when it has one, is true.
     */
    public <T> T getImpl(String bankVersionID, Class<T> type, BankRequest request) {
        if (bankVersionID != null && Store.row("bank_version", bankVersionID) != null) {
            for (T impl : ServiceLoader.load(type)) {
                if (isOfVersion(impl, bankVersionID) && isMatch(impl, request)) {
                    return impl;
                }
            }
        }
        throw new EBServiceException(ResManager.loadKDString("未找到实现", "BankBundleManager_0",
                "ebg-receipt-business", new Object[0]) + "：" + type.getSimpleName() + "，bankVersionID：" + bankVersionID);
    }

    private boolean isOfVersion(Object impl, String bankVersionID) {
        try {
            Method method = impl.getClass().getMethod("getBankVersionID");
            Object id = method.invoke(impl);
            return id == null || bankVersionID.equals(id);
        } catch (NoSuchMethodException e) {
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private boolean isMatch(Object impl, BankRequest request) {
        for (Method method : impl.getClass().getMethods()) {
            if ("match".equals(method.getName()) && method.getParameterCount() == 1
                    && request != null && method.getParameterTypes()[0].isAssignableFrom(request.getClass())) {
                try {
                    return !Boolean.FALSE.equals(method.invoke(impl, request));
                } catch (ReflectiveOperationException e) {
                    return false;
                }
            }
        }
        return true;
    }
}
