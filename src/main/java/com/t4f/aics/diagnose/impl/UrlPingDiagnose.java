/*
 * Pings each URL held in the item's key-values with a GET through DiagnoseManager.request and
 * reports one Result per URL to the receiver. Each request is handed to manager.execute as a task.
 * Entries with no URL, or a missing manager, are reported as failed at once with no request. A
 * ping succeeds on HTTP 200 or 302, and its result carries the code, the content length and, when
 * content loading is on, the start of the body.
 */
package com.t4f.aics.diagnose.impl;

import android.content.Context;

import com.t4f.aics.diagnose.Config;
import com.t4f.aics.diagnose.DiagnoseManager;
import com.t4f.aics.diagnose.JsonObject;
import com.t4f.aics.diagnose.KeyValue;
import com.t4f.aics.diagnose.KeyValuesDiagnose;
import com.t4f.aics.diagnose.RequestResponse;
import com.t4f.aics.diagnose.Result;
import com.t4f.aics.diagnose.listener.OnDiagnoseResultUpdate;
import com.t4f.aics.diagnose.utils.D;
import com.t4f.aics.utils.Utils;

import java.util.List;

public class UrlPingDiagnose extends KeyValuesDiagnose {
    /**
     * When true, up to the first 100 characters of the response body go into the detail data.
     */
    private boolean mContentLoad = false;
    public UrlPingDiagnose(List<KeyValue> keyValues) {
        super(keyValues);
    }

    public UrlPingDiagnose setContentLoad(boolean contentLoad) {
        mContentLoad = contentLoad;
        return this;
    }

    @Override
    protected void onExecute(Context context, Config config, DiagnoseManager manager, OnDiagnoseResultUpdate dataReceiver) {
        List<KeyValue> keyValues = getKeyValues();
        // A null list maps to -1 so it takes the empty-list path: one null result is reported and
        // nothing runs.
        int count = keyValues != null ? keyValues.size() : -1;
        if (count <= 0) {
            D.D("Fail execute url ping diagnose while count empty." + count);
            dataReceiver.onDiagnoseResultUpdate(null);
            return;
        }
        for (KeyValue keyValue : keyValues) {
            String url = keyValue != null ? keyValue.getValueText() : null;
            // The result starts as failed with the URL as source, so the early-exit branches below
            // only add an end time and a message.
            Result result = new Result()
                    .setSource(url).setType("pingUrl")
                    .setSucceed(false).setStartTime(System.currentTimeMillis());
            // A null entry, or one whose KeyValue.length() is zero, gets an immediate failed
            // result, and the loop moves on to the next entry.
            if (keyValue == null || keyValue.length() <= 0) {
                D.D("Url is empty,Not need url ping diagnose.");
                dataReceiver.onDiagnoseResultUpdate(
                        result.setSucceed(false)
                                .setEndTime(System.currentTimeMillis())
                                .setMessage("Url is empty,Not need ping.url=" + keyValue)
                );
                continue;
            } else if (manager == null) {
                D.D("DiagnoseManager is null.");
                dataReceiver.onDiagnoseResultUpdate(
                        result.setSucceed(false)
                                .setEndTime(System.currentTimeMillis())
                                .setMessage("DiagnoseManager is null.url=" + keyValue)
                );
                continue;
            }
            manager.execute(() -> {
                // This early true is replaced after the request by the computed outcome, or by
                // false in the catch block.
                result.setSucceed(true);
                long startTime = System.currentTimeMillis();
                int httpCode = 0;
                // msg keeps this text only in the host-lookup branch; the other branch replaces it
                // with the parsed message.
                String msg = "No address associated with hostname";
                String content = null;
                boolean succeed = false;
                String networkFailMsg = "No address associated with hostname";
                try {
                    result.setStartTime(startTime);
                    String recvStr = manager.request("GET", url);

                    // A host-lookup failure in the reply is mapped by connectivity: -1 when
                    // offline, 0 when connected, with empty content in both cases. Either way the
                    // ping failed.
                    if (recvStr != null && recvStr.contains(networkFailMsg)) {
                        boolean isNetworkConnected = Utils.isNetworkConnected(context);
                        if (!isNetworkConnected) {
                            httpCode = -1;
                        } else {
                            httpCode = 0;
                        }
                        content = "";
                    } else {
                        RequestResponse requestResponse = null;
                        // With a null reply there is no RequestResponse, so msg and content stay
                        // null and the code is 0, which counts as a failure.
                        if (recvStr != null) {
                            requestResponse = new RequestResponse(recvStr);
                        }
                        msg = requestResponse != null ? requestResponse.getMessage() : null;
                        content = requestResponse != null ? requestResponse.getDataAsText() : null;
                        httpCode = requestResponse != null ? requestResponse.getHttpCode() : 0;
                    }
                    // Missing content is recorded as length -1, apart from an empty body's 0.
                    int length = content != null ? content.length() : -1;
                    JsonObject detailData = new JsonObject().putSafe("httpCode", httpCode)
                            .putSafe("contentLength", length);

                    // Any other code fails, including the -1 and 0 set in the host-lookup branch.
                    succeed = (httpCode == 200 || httpCode == 302);
                    D.D("Executed url ping diagnose." + httpCode + " GET message=" + msg + " size=" + (url != null ? url.length() : -1));

                    result.setSucceed(succeed).setData(detailData).setMessage(msg);

                    if (mContentLoad) {
                        // A 250-character body, for example, is cut to its first 100 characters;
                        // shorter or null content is stored as is.
                        detailData.putSafe("content", content != null && content.length() > 100 ? content.substring(0, 100) : content);
                    }
                } catch (Exception e) {
                    D.D("Exception execute url ping diagnose.e=" + e);
                    result.setSucceed(false).setMessage("Exception. e=" + e);
                    e.printStackTrace();
                }

                String source = keyValue != null ? keyValue.getTitle() : null;
                String message = result != null ? result.getMessage() : null;

                long endTime = System.currentTimeMillis();
                // The label is the entry's title when non-empty, else the URL. The value is code
                // and elapsed time on success, such as "200/153ms", otherwise the message or an
                // empty string; startTime is taken inside the task, so waiting before the task ran
                // is not counted.
                result.putUiData(source != null && source.length() > 0 ? source : url,
                        succeed ? httpCode + "/" + (endTime - startTime) + "ms" : (message != null ? message : ""));
                dataReceiver.onDiagnoseResultUpdate(result.setEndTime(endTime));
            });
        }
    }

    @Override
    public Object getName() {
        Object name = super.getName();
        // Falls back to "Services" when the parent gives no name.
        return name != null ? name : "Services";
    }
}
