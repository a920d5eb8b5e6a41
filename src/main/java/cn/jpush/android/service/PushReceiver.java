/*
 * Receives system and SDK broadcasts and routes each one by its action string. Package installs
 * and removals are reported and passed to ServiceHelper, and user-present and connectivity changes
 * update service and network state. A stored custom message file is opened in a viewer, SDK
 * actions are rebuilt and handed to ActionDispatcher, and notification broadcasts either show a
 * styled toast or are re-broadcast to the app. Every action name, extra key and log text is read
 * from stringTable, which the static initializer fills once when the class loads. The connectivity
 * branch also writes NetworkState.connected and AppUtils' stored connection flag, which is state
 * shared with the rest of the service.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstallCallback;
import cn.jpush.android.data.CustomMessage;
import cn.jpush.android.data.InstallRecords;
import cn.jpush.android.data.PushAction;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.cache.AppUtils;
import cn.jpush.android.cache.Logger;
import cn.jpush.android.cache.StorageDirs;
import cn.jpush.android.cache.StringUtils2;
import cn.jpush.android.RemoteServiceHolder;
import cn.jpush.android.dispatch.ActionDispatcher;
import cn.jpush.android.dispatch.Reporter;

import java.io.File;

public class PushReceiver extends BroadcastReceiver
{
    /**
     * Public static message slot visible to any class in the process; the static initializer sets
     * it to null again after building stringTable.
     */
    public static PushMessage lastMessage = null;

    /**
     * Dispatches on the intent's action through a chain of exact, prefix and case-insensitive
     * matches. The exact-match branches are tested before the prefix tests on stringTable[38] and
     * stringTable[36], so an action equal to one of the exact names never reaches a prefix branch.
     * Processing stops early for a null intent, a failing getAction, a disabled remote service or
     * a null action.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null intent is logged and ignored, so the later getAction call never runs on null.
        if (intent == null)
        {
            Logger.warn(stringTable[31], stringTable[21]);
            return;
        }

        String action;
        // getAction is wrapped so that a NullPointerException during it is logged and ends
        // processing instead of propagating out of the receiver.
        try
        {
            action = intent.getAction();
            Logger.debug(stringTable[31], (new StringBuilder()).append(stringTable[8]).append(action).toString());
        }
        catch (NullPointerException e)
        {
            Logger.warn(stringTable[31], stringTable[50]);
            return;
        }

        // Nothing is processed while RemoteServiceHolder reports the service disabled for the
        // application context. A null action also stops here, which keeps every equals and
        // startsWith call below from running on null.
        if (!RemoteServiceHolder.isEnabled(context.getApplicationContext()) || action == null)
        {
            return;
        }
        // First exact action: removes the files StorageDirs matches, then calls
        // ServiceHelper.startDelayed with 500.
        if (action.equals(stringTable[34]))
        {
            StorageDirs.deleteMatchingFiles(context);
            ServiceHelper.startDelayed(context, 500);
        } else
        {
            // Package-added branch. The package name is the data string with its first eight
            // characters removed, taken only when that string begins with stringTable[12] and is
            // longer than eight characters after trimming.
            if (action.equals(stringTable[15]))
            {
                String dataString = intent.getDataString();
                if (dataString != null)
                {
                    // A trimmed length above eight means the untrimmed string is at least that
                    // long, so substring(8) cannot throw and yields at least one character.
                    if (dataString.trim().length() > 8 && dataString.startsWith(stringTable[12]))
                    {
                        String packageName = dataString.substring(8);
                        // The stored install record for this package drives the install reports
                        // and the callback below; an empty record skips them, but the added event
                        // and ServiceHelper call still happen.
                        String record = InstallRecords.find(context, packageName);
                        Reporter.report(context, ErrorCodes.packageAdded(packageName));
                        ServiceHelper.onPackageChanged(context.getApplicationContext(), packageName);
                        try
                        {
                            if (!TextUtils.isEmpty(record))
                            {
                                // The record is split into fields. Field 0 is the message id,
                                // field 1 is the sender to verify, and field 2 is an optional
                                // target; missing trailing fields default to empty.
                                String[] fields = record.split("");
                                if (fields.length > 0)
                                {
                                    String messageId = fields[0];
                                    // Code 1002 is reported for the message id as soon as a record
                                    // exists for the installed package.
                                    Reporter.reportError(messageId, 1002, context);
                                    String sender = "";
                                    if (fields.length >= 2)
                                    {
                                        sender = fields[1];
                                    }
                                    String target = "";
                                    if (fields.length >= 3)
                                    {
                                        target = fields[2];
                                    }
                                    Logger.error();
                                    // Verification is skipped when the sender equals
                                    // stringTable[10]. Otherwise, a failed AppUtils.verifyPackage
                                    // check adds code 1100 for the same message id, but the
                                    // install callback still runs.
                                    if (!sender.equals(stringTable[10]) && !AppUtils.verifyPackage(context, packageName, sender))
                                    {
                                        Logger.debug();
                                        Reporter.reportError(messageId, 1100, context);
                                    }
                                    // The callback value prefers the target field. For example,
                                    // with fields "m1", "s" and an empty third field the callback
                                    // gets "m1"; with "m1", "s", "t" it gets "t".
                                    String value = messageId;
                                    if (!StringUtils2.isEmpty(target))
                                    {
                                        value = target;
                                    }
                                    InstallCallback.onInstalled(context, value);
                                }
                            }
                        }
                        catch (Exception exception)
                        {
                            exception.getMessage();
                            Logger.error();
                        }
                    } else
                    {
                        // Data strings that fail the prefix or length test are logged with their
                        // text and otherwise ignored.
                        Logger.warn(stringTable[31], (new StringBuilder()).append(stringTable[40]).append(dataString).toString());
                    }
                } else
                {
                    // A package broadcast with no data string is only logged.
                    Logger.warn(stringTable[31], (new StringBuilder()).append(action).append(stringTable[3]).toString());
                }
            } else
            {
                // Package-removed branch. It uses the same prefix and length rule as the added
                // branch but does no install record lookup and no callback.
                if (action.equals(stringTable[5]))
                {
                    String dataString = intent.getDataString();
                    if (dataString != null)
                    {
                        if (dataString.trim().length() > 8 && dataString.startsWith(stringTable[12]))
                        {
                            String packageName = dataString.substring(8);
                            Reporter.report(context, ErrorCodes.packageRemoved(packageName));
                            ServiceHelper.onPackageChanged(context.getApplicationContext(), packageName);
                        } else
                        {
                            Logger.warn(stringTable[31], (new StringBuilder()).append(stringTable[40]).append(dataString).toString());
                        }
                    } else
                    {
                        Logger.warn(stringTable[31], (new StringBuilder()).append(action).append(stringTable[3]).toString());
                    }
                } else
                {
                    // User-present actions go to ServiceHelper.onUserPresent and return
                    // immediately.
                    if (action.equals(stringTable[18]))
                    {
                        ServiceHelper.onUserPresent(context);
                        return;
                    }

                    // Custom-message branch. The serializable extra stringTable[24] must be
                    // present and report isReady, or nothing happens.
                    if (action.equals(stringTable[0]))
                    {
                        PushMessage message = (PushMessage) intent.getSerializableExtra(stringTable[24]);
                        if (message == null || !message.isReady())
                        {
                            return;
                        }

                        // Code 1015 is reported for the message before the viewer is started.
                        Reporter.reportError(message.messageId, 1015, context);
                        // The cast requires the extra to be a CustomMessage; its filePath names
                        // the local file to open.
                        CustomMessage customMessage = (CustomMessage) message;
                        Intent viewIntent = new Intent();
                        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity requires
                        // when called from a context that is not an Activity.
                        viewIntent.addFlags(268435456);
                        viewIntent.setAction(stringTable[43]);
                        File file = new File(customMessage.filePath);
                        Uri uri = Uri.fromFile(file);
                        // setDataAndType sets the file Uri and the type stringTable[39] together,
                        // because separate setData and setType calls each clear the other value.
                        viewIntent.setDataAndType(uri, stringTable[39]);
                        context.startActivity(viewIntent);
                    } else
                    {
                        // SDK action branch, matched by prefix, so any action starting with
                        // stringTable[38] lands here.
                        if (action.startsWith(stringTable[38]))
                        {
                            // The type extra defaults to 0. Only type 0 is subject to the
                            // stopped-push and service-availability checks; other types go
                            // straight to dispatch.
                            int type = intent.getIntExtra(stringTable[9], 0);
                            (new StringBuilder()).append(stringTable[33]).append(type);
                            Logger.debug();
                            if (type == 0)
                            {
                                if (ServiceHelper.isPushStopped(context))
                                {
                                    Logger.info();
                                    return;
                                }

                                if (!AppUtils.isServiceAvailable(context))
                                {
                                    Logger.info();
                                    return;
                                }
                            }
                            // The SDK action name comes from extra stringTable[51]; without it
                            // nothing is dispatched and a warning is logged.
                            String sdkAction = intent.getStringExtra(stringTable[51]);
                            if (StringUtils2.isEmpty(sdkAction))
                            {
                                Logger.warn(stringTable[31], stringTable[35]);
                            } else
                            {
                                String extra = intent.getStringExtra(stringTable[48]);
                                // ActionDispatcher.buildAction combines the action name with
                                // extras stringTable[17], stringTable[48] and stringTable[13]. A
                                // null result means no action was built, and only a warning
                                // follows.
                                PushAction pushAction = ActionDispatcher.buildAction(context, sdkAction, intent.getStringExtra(stringTable[17]), extra, intent.getStringExtra(stringTable[13]));
                                if (pushAction == null)
                                {
                                    Logger.warn();
                                } else
                                {
                                    // The action is marked as coming from a broadcast before
                                    // dispatch. abortBroadcast then keeps lower-priority receivers
                                    // of an ordered broadcast from also handling it.
                                    pushAction.fromBroadcast = true;
                                    ActionDispatcher.dispatchAction(context, pushAction);
                                    abortBroadcast();
                                }
                            }
                        } else if (action.startsWith(stringTable[36]))
                        {
                            if (intent.getBooleanExtra(stringTable[1], false))
                            {
                                String message = intent.getStringExtra(stringTable[29]);
                                // Style -1, which is also the default when the extra is absent,
                                // shows a plain toast. Any other style builds a highlighted
                                // message: styles 1 and 2 change the trailing segments, and all
                                // other values keep the defaults.
                                int style = intent.getIntExtra(stringTable[46], -1);
                                if (style == -1)
                                {
                                    String text = intent.getStringExtra(stringTable[16]);
                                    // Duration 1 is Toast.LENGTH_LONG. The text is changed through
                                    // the first child of the toast's view when that view is a
                                    // LinearLayout holding a TextView; instanceof is false for
                                    // null or other views, so such toasts show exactly as created.
                                    Toast toast = Toast.makeText(context, message, 1);
                                    View view = toast.getView();
                                    if ((view instanceof LinearLayout))
                                    {
                                        View child = ((LinearLayout) view).getChildAt(0);
                                        if ((child instanceof TextView))
                                        {
                                            TextView textView = (TextView) child;
                                            // The replacement text from extra stringTable[16] is
                                            // used only when non-empty, otherwise the toast keeps
                                            // the message; the size is set to 13 in either case.
                                            if (!StringUtils2.isEmpty(text))
                                            {
                                                textView.setText(text);
                                            }
                                            textView.setTextSize(13F);
                                        }
                                    }
                                    toast.show();
                                } else if (!StringUtils2.isEmpty(message))
                                {
                                    String prefix = stringTable[25];
                                    String first = stringTable[47];
                                    String second = stringTable[6];
                                    String third = stringTable[23];
                                    switch (style)
                                    {
                                    case 1:
                                        first = stringTable[7];
                                        second = stringTable[6];
                                        third = stringTable[20];
                                        break;
                                    case 2:
                                        first = stringTable[28];
                                        second = stringTable[6];
                                        third = stringTable[2];
                                        break;
                                    default:
                                        break;
                                    }
                                    // The text is laid out as prefix, message, first, second,
                                    // third and the closing stringTable[4], and the span offsets
                                    // below depend on exactly this order.
                                    StringBuilder text = new StringBuilder();
                                    text.append(prefix).append(message).append(first).append(second).append(third).append(stringTable[4]);
                                    SpannableStringBuilder styled = new SpannableStringBuilder(text);
                                    // Worked offsets: with prefix length 3, message 5, first 6,
                                    // second 2 and third 4, the message span is 3 to 8. The first
                                    // span is 10 to 14, skipping the first two characters of that
                                    // segment, and the third span is 16 to 20; second is never
                                    // colored.
                                    int messageStart = prefix.length();
                                    int messageEnd = message.length() + messageStart;
                                    // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; all three spans
                                    // use the same color value.
                                    styled.setSpan(new ForegroundColorSpan(-13527041), messageStart, messageEnd, 33);
                                    int firstStart = messageEnd + 2;
                                    int firstEnd = first.length() + firstStart - 2;
                                    styled.setSpan(new ForegroundColorSpan(-13527041), firstStart, firstEnd, 33);
                                    int thirdStart = second.length() + firstEnd;
                                    int thirdEnd = third.length() + thirdStart;
                                    styled.setSpan(new ForegroundColorSpan(-13527041), thirdStart, thirdEnd, 33);
                                    // The toast is created with the plain message, and its
                                    // TextView text is then replaced by the spanned text at size
                                    // 13 so the colors show.
                                    Toast toast = Toast.makeText(context, message, 1);
                                    View view = toast.getView();
                                    if ((view instanceof LinearLayout))
                                    {
                                        View child = ((LinearLayout) view).getChildAt(0);
                                        if ((child instanceof TextView))
                                        {
                                            TextView textView = (TextView) child;
                                            if (styled != null)
                                            {
                                                textView.setText(styled);
                                            }
                                            textView.setTextSize(13F);
                                        }
                                    }
                                    toast.show();
                                }
                            } else
                            {
                                // Forwarding path. When the message id extra stringTable[44] is
                                // present, a delivery report may be sent before forwarding.
                                String messageId = intent.getStringExtra(stringTable[44]);
                                if (!StringUtils2.isEmpty(messageId))
                                {
                                    String flag = intent.getStringExtra(stringTable[22]);
                                    (new StringBuilder()).append(stringTable[27]).append(flag);
                                    Logger.debug();
                                    // The expression yields 1 only when flag is non-null and
                                    // empty, so code 1000 is reported whenever flag is missing or
                                    // has any content.
                                    if (1 != ((flag == null || !"".equals(flag)) ? 0 : 1))
                                    {
                                        Reporter.reportError(messageId, 1000, context);
                                    }
                                }
                                // Forwarding needs a receiver for action stringTable[14]. If
                                // AppUtils.hasReceiver finds none, AppUtils.reportMissingReceiver
                                // is called and nothing is sent.
                                if (!AppUtils.hasReceiver(context, stringTable[14], true))
                                {
                                    Logger.debug(stringTable[31], stringTable[37]);
                                    AppUtils.reportMissingReceiver(context);
                                } else
                                {
                                    Intent forward = new Intent(stringTable[14]);
                                    // All extras of the incoming intent are copied onto the new
                                    // broadcast, so the app's receiver sees the same keys and
                                    // values.
                                    forward.putExtras(intent.getExtras());
                                    String appPackage = intent.getStringExtra(stringTable[49]);
                                    String category = appPackage;
                                    // The category is the target package from extra
                                    // stringTable[49], falling back to this app's own package name
                                    // when that extra is empty.
                                    if (StringUtils2.isEmpty(appPackage))
                                    {
                                        category = context.getPackageName();
                                    }
                                    forward.addCategory(category);
                                    (new StringBuilder()).append(stringTable[32]).append(category);
                                    Logger.info();
                                    // The broadcast is sent with the permission named by the
                                    // category plus stringTable[45], so only receivers holding
                                    // that permission get it.
                                    context.sendBroadcast(forward, category + stringTable[45]);
                                }
                            }
                        } else if (action.equalsIgnoreCase(stringTable[11]))
                        {
                            // Connectivity branch, matched case-insensitively. The NetworkInfo
                            // parcelable extra stringTable[19] is required; without it the
                            // broadcast is dropped after a warning.
                            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(stringTable[19]);
                            if (networkInfo == null)
                            {
                                Logger.warn();
                                return;
                            }

                            (new StringBuilder()).append(stringTable[30]).append(networkInfo.toString());
                            Logger.debug();
                            boolean connected;
                            // Types 2 and 3 are ConnectivityManager.TYPE_MOBILE_MMS and
                            // TYPE_MOBILE_SUPL. Changes on them return early and leave the stored
                            // connection flag untouched.
                            if (2 != networkInfo.getType() && 3 != networkInfo.getType())
                            {
                                // When the boolean extra stringTable[26] is true, the device is
                                // treated as disconnected regardless of the reported state.
                                if (intent.getBooleanExtra(stringTable[26], false))
                                {
                                    Logger.debug();
                                    NetworkState.connected = false;
                                    ServiceHelper.onNetworkDisconnected(context);
                                    connected = false;
                                } else
                                {
                                    // CONNECTED notifies ServiceHelper and sets
                                    // NetworkState.connected. It resumes downloads only when
                                    // DownloadService has pending ones.
                                    if (NetworkInfo.State.CONNECTED == networkInfo.getState())
                                    {
                                        Logger.debug();
                                        ServiceHelper.onNetworkConnected(context);
                                        NetworkState.connected = true;
                                        if (DownloadService.hasPendingDownloads())
                                        {
                                            DownloadService.resumeDownloads(context);
                                        }
                                        connected = true;
                                    } else
                                    {
                                        if (NetworkInfo.State.DISCONNECTED == networkInfo.getState())
                                        {
                                            Logger.debug();
                                            NetworkState.connected = false;
                                            ServiceHelper.onNetworkDisconnected(context);
                                            connected = false;
                                        } else
                                        {
                                            (new StringBuilder()).append(stringTable[42]).append(networkInfo.getState()).append(stringTable[41]);
                                            // States other than CONNECTED and DISCONNECTED store
                                            // false through AppUtils, but they neither call
                                            // ServiceHelper nor change NetworkState.connected.
                                            connected = false;
                                            Logger.debug();
                                        }
                                    }
                                }
                            } else
                            {
                                Logger.debug();
                                return;
                            }

                            // Every path that reaches here has assigned connected, and AppUtils
                            // records it; the early returns above skip this write.
                            AppUtils.setNetworkConnected(context, connected);
                        }
                    }
                }
            }
        }
    }

    /**
     * Array of 52 strings holding the action names, extra keys and log texts used by onReceive; it
     * is assigned once, at the end of the static initializer.
     */
    static final String[] stringTable;

    /**
     * Runs once when the class loads, so stringTable is complete before onReceive can read it.
     */
    static
    {
        // Decodes each entry of the string table with a repeating five-value XOR key.
        String[] strings = new String[52];
        // index is the slot to fill next, and step picks the switch case that handles it. Starting
        // step at -1 sends the first decoded string to the default case, which fills slot 0.
        int index = 0;
        String s = "";
        int step = -1;
        decode:
        do
        {
            char[] chars = s.toCharArray();
            int length = chars.length;
            int pos = 0;
            while (pos < length)
            {
                // The key cycles every five characters. Positions 0, 5 and 10 use 20, positions 1,
                // 6 and 11 use 96, and so on through 35, 79 and 105.
                int mod = pos % 5;
                int key;
                if (mod == 0)
                {
                    key = 20;
                } else
                if (mod == 1)
                {
                    key = 96;
                } else
                if (mod == 2)
                {
                    key = 35;
                } else
                if (mod == 3)
                {
                    key = 79;
                } else
                {
                    key = 105;
                }
                // XOR with the same key is its own inverse, so running this loop twice over a
                // string restores its original characters.
                chars[pos] = (char)(chars[pos] ^ key);
                pos++;
            }

            // Each decoded string is interned, so equal entries share one instance.
            s = (new String(chars)).intern();
            // Each case stores the decoded string at index, then advances index and step for the
            // next entry. Case k fills slot k+1 and moves to slot k+2, so slots 0 through 51 are
            // filled in order.
            switch (step)
            {
            case 0:
                strings[index] = s;
                index = 2;
                s = "";
                step = 1;
                break;

            case 1:
                strings[index] = s;
                index = 3;
                s = "";
                step = 2;
                break;

            case 2:
                strings[index] = s;
                index = 4;
                s = "";
                step = 3;
                break;

            case 3:
                strings[index] = s;
                index = 5;
                s = "";
                step = 4;
                break;

            case 4:
                strings[index] = s;
                index = 6;
                s = "";
                step = 5;
                break;

            case 5:
                strings[index] = s;
                index = 7;
                s = "";
                step = 6;
                break;

            case 6:
                strings[index] = s;
                index = 8;
                s = "";
                step = 7;
                break;

            case 7:
                strings[index] = s;
                index = 9;
                s = "";
                step = 8;
                break;

            case 8:
                strings[index] = s;
                index = 10;
                s = "";
                step = 9;
                break;

            case 9:
                strings[index] = s;
                index = 11;
                s = "";
                step = 10;
                break;

            case 10:
                strings[index] = s;
                index = 12;
                s = "";
                step = 11;
                break;

            case 11:
                strings[index] = s;
                index = 13;
                s = "";
                step = 12;
                break;

            case 12:
                strings[index] = s;
                index = 14;
                s = "";
                step = 13;
                break;

            case 13:
                strings[index] = s;
                index = 15;
                s = "";
                step = 14;
                break;

            case 14:
                strings[index] = s;
                index = 16;
                s = "";
                step = 15;
                break;

            case 15:
                strings[index] = s;
                index = 17;
                s = "";
                step = 16;
                break;

            case 16:
                strings[index] = s;
                index = 18;
                s = "";
                step = 17;
                break;

            case 17:
                strings[index] = s;
                index = 19;
                s = "";
                step = 18;
                break;

            case 18:
                strings[index] = s;
                index = 20;
                s = "";
                step = 19;
                break;

            case 19:
                strings[index] = s;
                index = 21;
                s = "";
                step = 20;
                break;

            case 20:
                strings[index] = s;
                index = 22;
                s = "";
                step = 21;
                break;

            case 21:
                strings[index] = s;
                index = 23;
                s = "";
                step = 22;
                break;

            case 22:
                strings[index] = s;
                index = 24;
                s = "";
                step = 23;
                break;

            case 23:
                strings[index] = s;
                index = 25;
                s = "";
                step = 24;
                break;

            case 24:
                strings[index] = s;
                index = 26;
                s = "";
                step = 25;
                break;

            case 25:
                strings[index] = s;
                index = 27;
                s = "";
                step = 26;
                break;

            case 26:
                strings[index] = s;
                index = 28;
                s = "";
                step = 27;
                break;

            case 27:
                strings[index] = s;
                index = 29;
                s = "";
                step = 28;
                break;

            case 28:
                strings[index] = s;
                index = 30;
                s = "";
                step = 29;
                break;

            case 29:
                strings[index] = s;
                index = 31;
                s = "";
                step = 30;
                break;

            case 30:
                strings[index] = s;
                index = 32;
                s = "";
                step = 31;
                break;

            case 31:
                strings[index] = s;
                index = 33;
                s = "";
                step = 32;
                break;

            case 32:
                strings[index] = s;
                index = 34;
                s = "";
                step = 33;
                break;

            case 33:
                strings[index] = s;
                index = 35;
                s = "";
                step = 34;
                break;

            case 34:
                strings[index] = s;
                index = 36;
                s = "";
                step = 35;
                break;

            case 35:
                strings[index] = s;
                index = 37;
                s = "";
                step = 36;
                break;

            case 36:
                strings[index] = s;
                index = 38;
                s = "";
                step = 37;
                break;

            case 37:
                strings[index] = s;
                index = 39;
                s = "";
                step = 38;
                break;

            case 38:
                strings[index] = s;
                index = 40;
                s = "";
                step = 39;
                break;

            case 39:
                strings[index] = s;
                index = 41;
                s = "";
                step = 40;
                break;

            case 40:
                strings[index] = s;
                index = 42;
                s = "";
                step = 41;
                break;

            case 41:
                strings[index] = s;
                index = 43;
                s = "";
                step = 42;
                break;

            case 42:
                strings[index] = s;
                index = 44;
                s = "";
                step = 43;
                break;

            case 43:
                strings[index] = s;
                index = 45;
                s = "";
                step = 44;
                break;

            case 44:
                strings[index] = s;
                index = 46;
                s = "";
                step = 45;
                break;

            case 45:
                strings[index] = s;
                index = 47;
                s = "";
                step = 46;
                break;

            case 46:
                strings[index] = s;
                index = 48;
                s = "";
                step = 47;
                break;

            case 47:
                strings[index] = s;
                index = 49;
                s = "";
                step = 48;
                break;

            case 48:
                strings[index] = s;
                index = 50;
                s = "";
                step = 49;
                break;

            case 49:
                strings[index] = s;
                index = 51;
                s = "";
                step = 50;
                break;

            // Case 50 fills slot 51, the last one, publishes the array as stringTable, clears
            // lastMessage and leaves the loop through the labeled break.
            case 50:
                strings[index] = s;
                stringTable = strings;
                lastMessage = null;
                break decode;

            // Reached once, for step -1: it stores slot 0 and moves on to slot 1 with step 0.
            default:
                strings[index] = s;
                index = 1;
                s = "";
                step = 0;
                break;
            }
        } while (true);
    }

}
