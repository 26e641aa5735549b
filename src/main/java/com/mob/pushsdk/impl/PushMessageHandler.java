/*
 * Turns request Messages, chosen by their what code, into asynchronous PushOperations calls for
 * the registration id, phone binding, alias, tags and plugin or hw id reports. Each outcome is
 * packed into a Bundle and handed to the caller's Handler.Callback through sendResult. Alias and
 * tag results are also written to PushCache, so the local copy follows what the server accepted.
 * Most reply Bundles share the keys "operation", "result" and "errorCode". "operation" is 0 for
 * getting an alias or tags, 1 for setting an alias or adding tags, 2 for deleting an alias or
 * tags, and 3 for clearing all tags.
 */
package com.mob.pushsdk.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mob.pushsdk.base.PLog;
import com.mob.pushsdk.biz.OperationCallback;
import com.mob.pushsdk.biz.PushCache;
import com.mob.pushsdk.biz.PushOperations;
import com.mob.pushsdk.util.StringHelper;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 推送消息处理工具
 */

public class PushMessageHandler {

    /**
     * Builds a new Message around the bundle and calls the callback directly, on whichever thread
     * invoked the OperationCallback, rather than posting to a Handler. what stays 0, so the
     * receiver can tell replies apart only by the bundle's keys.
     */
    private void sendResult(Bundle bundle, Handler.Callback callback) {
        Message msg = new Message();
        msg.setData(bundle);
        callback.handleMessage(msg);
    }

    /**
     * A true return means only that the code was recognised and the request was started. The reply
     * arrives later, if at all: 2107 and 2108 never call back. The callback must be non-null for
     * the codes that reply, because sendResult uses it without a check.
     */
    public boolean dispatch(Message msg, final Handler.Callback callback) {
        if (msg == null) {
            return false;
        }
        //如果为绑定手机号操作
        else if (msg.what == 3009) {
            // Read before the async call and held in a final local so the anonymous callbacks can
            // capture it.
            final String phoneNum = msg.getData().getString("phoneNum");

            // Binding is a two-step chain: the registration id is fetched first, then passed to
            // bindPhoneNumber. Neither step overrides onFailure, so a failure in either step gets
            // the base OperationCallback handling and no reply from here.
            PushOperations.getRegistrationId(new OperationCallback() {
                @Override
                protected void onSuccess(Object res) {
                    String rid = ResHelper.forceCast(res, null);
                    // A null or empty rid takes the else branch. That branch still replies, with
                    // "data" set to null.
                    if (!TextUtils.isEmpty(rid)) {
                        PushOperations.bindPhoneNumber(rid, phoneNum, new OperationCallback() {
                            @Override
                            protected void onSuccess(Object res) {
                                PLog.getInstance().w("MobPush: bind mobile success, result is " + res);
                                // Only the "mobile" entry of the result map is forwarded. If
                                // phoneMap is null, no reply is sent.
                                HashMap<String, Object> phoneMap = ResHelper.forceCast(res);
                                if (phoneMap != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", (String) phoneMap.get("mobile"));
                                    sendResult(bundle, callback);
                                }
                            }
                        });
                    } else {
                        PLog.getInstance().w("MobPush: bind mobile failed, rid is null!");
                        Bundle bundle = new Bundle();
                        bundle.putString("data", null);
                        sendResult(bundle, callback);
                    }
                }
            });
        }
        // 透传回来的pluginRegId
        else if (msg.what == 2107) {
            final String pluginRegistrationId = msg.getData().getString("pluginRegId");
            // An empty plugin id makes dispatch return false and skips the report entirely.
            if (TextUtils.isEmpty(pluginRegistrationId)) {
                return false;
            }
            // Fire-and-forget: nothing is sent back to the callback for this code.
            PushOperations.reportPluginRegId(pluginRegistrationId);
        }
        else if (msg.what == 2108) {
            //上报服务器绑定关系
            String mobRegId = msg.getData().getString("mobRegId");
            String[] spId = msg.getData().getStringArray("hwId");

            // The null callback means this report never produces a reply. mobRegId and spId are
            // passed as read, even when absent from the bundle.
            PushOperations.reportHwId(spId, mobRegId, null);
        }
        // 获取注册ID
        else if (msg.what == 3001) {
            PushOperations.getRegistrationId(new OperationCallback() {
                @Override
                protected void onSuccess(Object res) {
                    Bundle b = new Bundle();
                    // The result is cast straight to String, so a non-String result would throw
                    // inside this callback.
                    b.putString("data", (String) res);
                    sendResult(b, callback);
                }
            });
        // 设置别名
        } else if (msg.what == 3002) {
            final String alias = msg.getData().getString("alias");
            PushOperations.setAlias(alias, new OperationCallback() {
                @Override
                protected void onSuccess(Object res) {
                    // The alias is cached only after the server confirms it, so a failed set
                    // leaves the old cached alias in place.
                    PushCache.saveAlias(alias);
                    Bundle bundle = new Bundle();
                    bundle.putString("alias", alias);
                    bundle.putInt("operation", 1);
                    bundle.putBoolean("result", true);
                    sendResult(bundle, callback);
                }

                @Override
                protected void onFailure(int status, Throwable t) {
                    // The base failure handling runs first, then the caller gets result false with
                    // the server's status as errorCode.
                    super.onFailure(status, t);
                    Bundle bundle = new Bundle();
                    bundle.putString("alias", alias);
                    bundle.putInt("operation", 1);
                    bundle.putInt("errorCode", status);
                    bundle.putBoolean("result", false);
                    sendResult(bundle, callback);
                }
            });
        // 获取别名
        } else if (msg.what == 3003) {
            PushOperations.getAlias(new OperationCallback() {
                @Override
                protected void onSuccess(Object res) {
                    HashMap<String, Object> resMap = ResHelper.forceCast(res);
                    // If the server map has no "alias" entry, the reply carries a null alias but
                    // still reports success.
                    String alias = (String) resMap.get("alias");
                    Bundle bundle = new Bundle();
                    bundle.putString("alias", alias);
                    bundle.putInt("operation", 0);
                    bundle.putBoolean("result", true);
                    sendResult(bundle, callback);
                }

                @Override
                protected void onFailure(int status, Throwable t) {
                    super.onFailure(status, t);
                    Bundle bundle = new Bundle();
                    bundle.putInt("errorCode", status);
                    bundle.putInt("operation", 0);
                    bundle.putBoolean("result", false);
                    sendResult(bundle, callback);
                }
            });
        // 删除别名
        } else if (msg.what == 3004) {
            // Deleting is done by setting the alias to null on the server.
            PushOperations.setAlias(null, new OperationCallback() {
                @Override
                protected void onSuccess(Object res) {
                    Bundle bundle = new Bundle();
                    bundle.putString("last_alias", PushCache.getAlias());
                    bundle.putInt("operation", 2);
                    bundle.putBoolean("result", true);
                    sendResult(bundle, callback);
                    PushCache.saveAlias("");
                }

                @Override
                protected void onFailure(int status, Throwable t) {
                    super.onFailure(status, t);
                    Bundle bundle = new Bundle();
                    bundle.putInt("operation", 2);
                    bundle.putBoolean("result", false);
                    bundle.putInt("errorCode", status);
                    sendResult(bundle, callback);
                }
            });
        // 添加标签
        } else if (msg.what == 3005) {
            final String[] tags = msg.getData().getStringArray("tags");
            PushOperations.updateTags(tags, 1, new OperationCallback() {
                @Override
                protected void onSuccess(Object res) {
                    //修改缓存
                    List<String> oldTags = StringHelper.split(PushCache.getTags(), ",");
                    // The cached tags are copied into a mutable list so new tags can be appended.
                    ArrayList<String> tagsList = new ArrayList<String>(oldTags);
                    // When the cache splits into a single empty entry, that entry is dropped so
                    // the joined result has no leading comma. For example, an empty cache plus
                    // tags ["a","b"] is saved as "a,b".
                    if (tagsList != null && !tagsList.isEmpty() && tagsList.size() == 1 && TextUtils.isEmpty(tagsList.get(0))) {
                        tagsList.clear();
                    }
                    if (tags != null && tags.length > 0) {
                        for (String tag : tags) {
                            // Tags already present are skipped. For example, a cache of "x" plus
                            // tags ["x","y"] becomes "x,y", not "x,x,y".
                            if (!tagsList.contains(tag)){
                                tagsList.add(tag);
                            }
                        }
                    }
                    String newTags = StringHelper.join(tagsList, ",");
                    PushCache.saveTags(newTags);

                    Bundle bundle = new Bundle();
                    // The reply echoes the requested tags, not the merged cached list.
                    bundle.putStringArray("tags", tags);
                    bundle.putInt("operation", 1);
                    bundle.putBoolean("result", true);
                    sendResult(bundle, callback);
                }

                @Override
                protected void onFailure(int status, Throwable t) {
                    super.onFailure(status, t);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("tags", tags);
                    bundle.putInt("operation", 1);
                    bundle.putBoolean("result", false);
                    bundle.putInt("errorCode", status);
                    sendResult(bundle, callback);
                }
            });
        // 获取标签
        } else if (msg.what == 3006) {

            PushOperations.getTags(new OperationCallback() {
                @Override
                protected void onSuccess(Object res) {
                    // Any exception while reading the server result is routed to onFailure(0, t).
                    // The caller then sees result false with errorCode 0.
                    try {
                        HashMap<String, Object> resMap = ResHelper.forceCast(res);
                        ArrayList<String> tagsList = (ArrayList<String>) resMap.get("tags");

                        Bundle bundle = new Bundle();
                        // Both a missing list and an empty list are reported as a null array
                        // rather than a zero-length one.
                        if (tagsList != null && tagsList.size() > 0) {
                            bundle.putStringArray("tags", tagsList.toArray(new String[tagsList.size()]));
                        } else {
                            bundle.putStringArray("tags", null);
                        }
                        bundle.putInt("operation", 0);
                        bundle.putBoolean("result", true);
                        sendResult(bundle, callback);
                    } catch (Throwable t) {
                        onFailure(0, t);
                    }

                }

                @Override
                protected void onFailure(int status, Throwable t) {
                    super.onFailure(status, t);
                    Bundle bundle = new Bundle();
                    bundle.putInt("operation", 0);
                    bundle.putInt("errorCode", status);
                    bundle.putBoolean("result", false);
                    sendResult(bundle, callback);
                }
            });
        // 删除标签
        } else if (msg.what == 3007) {
            final String[] tags = msg.getData().getStringArray("tags");
            PushOperations.updateTags(tags, 2, new OperationCallback() {
                @Override
                protected void onSuccess(Object res) {
                    //删除本地缓存
                    String oldTags = PushCache.getTags();
                    // When tags is null or the cache is empty, the cache is left untouched, but
                    // success is still reported.
                    if (tags != null && !TextUtils.isEmpty(oldTags)) {
                        // The cache is split on commas into a mutable copy, and each requested tag
                        // is removed once. For example, "a,b,c" minus ["b"] leaves [a, c].
                        List<String> oldTagList = Arrays.asList(oldTags.split(","));
                        ArrayList<String> oldList = new ArrayList<String>();
                        oldList.addAll(oldTagList);
                        for (String tag : tags) {
                            if (oldList.contains(tag)) {
                                oldList.remove(tag);
                            }
                        }
                        if (!oldList.isEmpty()) {
                            String newTags = "";
                            String[] oldTagArray = oldList.toArray(new String[0]);
                            int oldL = oldTagArray.length;
                            for (int i = 0;i < oldL;i++) {
                                // Joins by hand, putting a comma after every element except the
                                // last. For example, [a, c] becomes "a,c".
                                newTags = newTags + oldTagArray[i] + (i == oldL - 1 ? "" : ",");
                            }

                            PushCache.saveTags(newTags);
                        } else {
                            // Removing every cached tag stores an empty string rather than a lone
                            // separator.
                            PushCache.saveTags("");
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("tags", tags);
                    bundle.putInt("operation", 2);
                    bundle.putBoolean("result", true);
                    sendResult(bundle, callback);
                }

                @Override
                protected void onFailure(int status, Throwable t) {
                    super.onFailure(status, t);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("tags", tags);
                    bundle.putInt("operation", 2);
                    bundle.putInt("errorCode", status);
                    bundle.putBoolean("result", false);
                    sendResult(bundle, callback);
                }
            });
        // 清空标签
        } else if (msg.what == 3008) {
            // Clearing is a two-step chain. The current tags are fetched from the server, then
            // exactly those tags are deleted with updateTags in mode 2.
            PushOperations.getTags(new OperationCallback() {
                @Override
                protected void onSuccess(Object res) {
                    HashMap<String, Object> resMap = ResHelper.forceCast(res);
                    ArrayList<String> tagsList = (ArrayList<String>) resMap.get("tags");
                    // When the server reports no tags, nothing is removed and the clean succeeds at once.
                    if (tagsList != null && tagsList.size() > 0) {
                        PushOperations.updateTags(tagsList.toArray(new String[0]), 2, new OperationCallback() {
                            @Override
                            protected void onSuccess(Object res) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("operation", 3);
                                bundle.putString("last_tags", PushCache.getTags());
                                bundle.putBoolean("result", true);
                                sendResult(bundle, callback);
                                PushCache.saveTags("");
                            }

                            @Override
                            protected void onFailure(int status, Throwable t) {
                                super.onFailure(status, t);
                                Bundle bundle = new Bundle();
                                bundle.putInt("operation", 3);
                                bundle.putInt("errorCode", status);
                                bundle.putBoolean("result", false);
                                sendResult(bundle, callback);
                            }
                        });
                    } else {
                        // With no tags on the server, nothing is deleted, yet the reply still
                        // reports success and the cache is cleared.
                        Bundle bundle = new Bundle();
                        bundle.putInt("operation", 3);
                        bundle.putString("last_tags", PushCache.getTags());
                        bundle.putBoolean("result", true);
                        sendResult(bundle, callback);
                        PushCache.saveTags("");
                    }
                }

                @Override
                protected void onFailure(int status, Throwable t) {
                    super.onFailure(status, t);
                    Bundle bundle = new Bundle();
                    bundle.putInt("operation", 3);
                    // A failure while fetching the tags is reported with errorCode -1 instead of
                    // status. A failure in the delete step, by contrast, carries the server's
                    // status.
                    bundle.putInt("errorCode", -1);
                    bundle.putBoolean("result", false);
                    sendResult(bundle, callback);
                }
            });
        } else {
            // An unrecognised what code is not handled and is reported to the caller as false.
            return false;
        }
        return true;
    }
}
