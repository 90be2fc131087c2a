package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.id.ID;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.receipt.common.model.DetailInfo;

/**
 * Stand-in for the platform's master data: loads a JSON data file into the Store and sets the
 * request context. Keys of the file: tenantId, userId, accountId (default tenantId), settings,
 * bankVersions, bankLogins (each with its own "settings"), accounts, objectProperties, details,
 * pulledDays. Relative folder settings (bakPath, fileServerPath, frontProxyRoot) resolve against
 * the given work dir.
 */
public final class DataLoader {

    private static final String[] FOLDER_KEYS = {"bakPath", "fileServerPath", "frontProxyRoot"};

    private DataLoader() {
    }

    /** Clears the Store, fills it from the file and returns the file's content. */
    public static JSONObject load(File json, File workDir) {
        JSONObject data;
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + json, e);
        }
        Store.clear();

        String tenantId = data.getString("tenantId");
        RequestContext context = new RequestContext();
        context.setTenantId(tenantId);
        context.setUserId(data.getString("userId"));
        context.setAccountId(data.containsKey("accountId") ? data.getString("accountId") : tenantId);
        RequestContext.set(context);

        JSONObject settings = data.getJSONObject("settings");
        if (settings != null) {
            for (String key : settings.keySet()) {
                Store.settings().put(key, settings.getString(key));
            }
        }
        for (String key : FOLDER_KEYS) {
            String value = Store.settings().get(key);
            if (value != null) {
                Store.settings().put(key, resolve(value, workDir).getPath());
            }
        }

        for (JSONObject row : list(data, "bankVersions")) {
            Store.put("bank_version", row.getString("id"), bean(row, BankListEntity.class));
        }
        for (JSONObject row : list(data, "bankLogins")) {
            JSONObject own = (JSONObject) row.remove("settings");
            Store.put("bank_login", row.getString("id"), bean(row, BankLogin.class));
            if (own != null) {
                Map<String, String> values = new LinkedHashMap<>();
                for (String key : own.keySet()) {
                    values.put(key, own.getString(key));
                }
                Store.putLoginSettings(row.getString("id"), values);
            }
        }
        for (JSONObject row : list(data, "accounts")) {
            Store.put("bank_acnt", row.getString("accNo"), bean(row, BankAcnt.class));
        }
        for (JSONObject row : list(data, "objectProperties")) {
            long id = ID.genLongId();
            DynamicObject property = new DynamicObject(new DynamicObjectType("aqap_object_properties"));
            property.set("id", id);
            for (String key : new String[]{"attr_key", "object_id", "object_name", "attr_value"}) {
                property.set(key, row.getString(key));
            }
            Store.put("aqap_object_properties", id, property);
        }
        for (JSONObject row : list(data, "details")) {
            if (row.get("id") == null) {
                row.put("id", ID.genLongId());
            }
            if (row.get("customId") == null) {
                row.put("customId", tenantId);
            }
            Store.put("trans_detail", row.getLong("id"), bean(row, DetailInfo.class));
        }
        for (JSONObject row : list(data, "pulledDays")) {
            String day = LocalDate.parse(row.getString("transDate")).toString();
            String customId = row.containsKey("customId") ? row.getString("customId") : tenantId;
            Store.put("detail_pull", row.getString("accNo") + "|" + day, customId);
        }
        return data;
    }

    /** A folder setting: absolute as given, relative against base. */
    private static File resolve(String path, File base) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(base, path);
    }

    private static Iterable<JSONObject> list(JSONObject data, String key) {
        JSONArray array = data.getJSONArray(key);
        return array == null ? Collections.<JSONObject>emptyList() : array.toJavaList(JSONObject.class);
    }

    private static <T> T bean(JSONObject row, Class<T> type) {
        return JSON.parseObject(row.toJSONString(), type, Feature.SupportNonPublicField);
    }
}
