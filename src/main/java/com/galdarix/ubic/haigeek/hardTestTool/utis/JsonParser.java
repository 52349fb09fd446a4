/*
 * Turns a device description in JSON into a CmdSet for building the UI. parseJson2View parses the
 * text into a Device and hands it to parseDevice2CmdSet. That method converts each plain Attribute
 * into a SingleCmd and each ExclusiveAttribute pair into one more SingleCmd, appended after the
 * plain ones. It then builds one GroupCmd per Operation from clones of the matching single
 * commands. The converters and predicates are shared static instances; attr2cmd, filled in the
 * static initializer, supplies command types to the plain-attribute converter.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import android.text.TextUtils;

import com.galdarix.ubic.haigeek.hardTestTool.command.Attribute;
import com.galdarix.ubic.haigeek.hardTestTool.command.CmdSet;
import com.galdarix.ubic.haigeek.hardTestTool.command.GroupCmd;
import com.galdarix.ubic.haigeek.hardTestTool.command.Operation;
import com.galdarix.ubic.haigeek.hardTestTool.command.SingleCmd;
import com.galdarix.ubic.haigeek.hardTestTool.entity.Device;
import com.galdarix.ubic.haigeek.hardTestTool.entity.ExclusiveAttribute;
import com.galdarix.ubic.haigeek.hardTestTool.json.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 转化json数据,将Attribute,ExclusiveAttribute转化成SingleCmd以及GroupCmd 这样方便我们生成界面上的布局
 */
public class JsonParser {
    /**
     * Passes only non-null attributes on to attr2SingleCmdConverter when used with ListUtil.map.
     */
    private static ListUtil.Predictor<Attribute> attrPredictor = new ListUtil
            .Predictor<Attribute>() {
        @Override
        public boolean predict(Attribute source) {
            return source != null;
        }
    };

    private static ListUtil.Predictor<ExclusiveAttribute> exclusiveAttrPredictor = new ListUtil.
            Predictor<ExclusiveAttribute>() {
        @Override
        public boolean predict(ExclusiveAttribute source) {
            return source != null || source.getNegative().writeable || source.getPositive().writeable
                    || !source.getNegative().writeable || !source.getPositive().writeable;
        }
    };

    /**
     * Attribute转化成SingleCmd，方便我们生成view的
     */
    private static Converter<Attribute, SingleCmd> attr2SingleCmdConverter = new Converter<Attribute, SingleCmd>() {
        @Override
        public SingleCmd transform(Attribute attr) {
            // The command type comes from attr2cmd, so INT and DOUBLE both become COMMAND_INPUT
            // and the four time formats all become COMMAND_TIME; min, max and step are copied for
            // every type.
            SingleCmd cmd = new SingleCmd(attr.key, attr2cmd.get(attr.type));
            cmd.writable = attr.writeable;
            // subType keeps the original attribute type only for input and time commands;
            // Utils.parseInputCommandValue switches on it to choose IntAttr for ATTR_TYPE_INT or
            // DoubleAttr for ATTR_TYPE_DOUBLE.
            if (cmd.type == Const.COMMAND_INPUT || cmd.type == Const.COMMAND_TIME) {
                cmd.subType = attr.type;
            }
            cmd.desc = attr.desc;
            // Option values are copied only for array commands; other command types leave values
            // unset.
            if (cmd.type == Const.COMMAND_ARRAY) {
                cmd.values = attr.values;
            }
            cmd.min = attr.min;
            cmd.max = attr.max;
            cmd.step = attr.step;
            return cmd;
        }
    };
    /**
     * ExclusiveAttribute转化成SingleCmd(后面我们操作的都是singleCmd，方便我们生成view)
     */
    private static Converter<ExclusiveAttribute, SingleCmd> exclusiveAttr2SingleCmdConverter = new
            Converter<ExclusiveAttribute, SingleCmd>() {
                @Override
                public SingleCmd transform(ExclusiveAttribute attr) {
                    SingleCmd cmd = new SingleCmd();
                    // The control depends on which sides are writable. Both writable gives a
                    // COMMAND_SWITCH keyed and labelled by the positive side. Exactly one writable
                    // gives a COMMAND_BUTTON for that side. Neither writable gives a non-writable
                    // COMMAND_BUTTON taken from the positive side. For example, a writable
                    // negative side and a read-only positive side yield a button with the negative
                    // key and desc.
                    if (attr.getNegative().writeable && attr.getPositive().writeable) {
                        cmd.type = Const.COMMAND_SWITCH;
                        cmd.desc = attr.getPositive().desc;
                        cmd.key = attr.getPositive().key;
                        cmd.writable = attr.getPositive().writeable;
                    } else if (attr.getNegative().writeable) {
                        cmd.type = Const.COMMAND_BUTTON;
                        cmd.desc = attr.getNegative().desc;
                        cmd.key = attr.getNegative().key;
                        cmd.writable = attr.getNegative().writeable;
                    } else if (attr.getPositive().writeable) {
                        cmd.type = Const.COMMAND_BUTTON;
                        cmd.desc = attr.getPositive().desc;
                        cmd.key = attr.getPositive().key;
                        cmd.writable = attr.getPositive().writeable;
                    } else if (!attr.getNegative().writeable && !attr.getPositive().writeable) {
                        cmd.type = Const.COMMAND_BUTTON;
                        cmd.desc = attr.getPositive().desc;
                        cmd.key = attr.getPositive().key;
                        cmd.writable = attr.getPositive().writeable;
                    } else if (cmd.key.startsWith("2")) {
                        cmd.type = Const.COMMAND_BUTTON;
                        cmd.desc = attr.getPositive().desc;
                        cmd.key = attr.getPositive().key;
                        cmd.writable = false;
                    } else {
                        cmd.writable = false;
                    }
                    // The source pair is kept so parseDevice2CmdSet can recognise
                    // exclusive-derived commands when it builds operation groups.
                    cmd.exclusiveAttr = attr;
                    return cmd;
                }
            };
    /**
     * Maps an Attribute type to a SingleCmd type; a type with no entry makes get return null.
     */
    private static final HashMap<Integer, Integer> attr2cmd = new HashMap<>();

    static {
        attr2cmd.put(Const.ATTR_TYPE_BUTTON, Const.COMMAND_BUTTON);
        attr2cmd.put(Const.ATTR_TYPE_INT, Const.COMMAND_INPUT);
        attr2cmd.put(Const.ATTR_TYPE_DOUBLE, Const.COMMAND_INPUT);
        attr2cmd.put(Const.ATTR_TYPE_ARRAY, Const.COMMAND_ARRAY);
        attr2cmd.put(Const.ATTR_TYPE_HOUR_MIN, Const.COMMAND_TIME);
        attr2cmd.put(Const.ATTR_TYPE_HOUR_MIN_SEC, Const.COMMAND_TIME);
        attr2cmd.put(Const.ATTR_TYPE_YEAR_MONTH_DAY, Const.COMMAND_TIME);
        attr2cmd.put(Const.ATTR_TYPE_MIN_SEC, Const.COMMAND_TIME);
    }

    /**
     * 传入的json数据，解析成command处理
     *
     * @param json
     * @return
     */
    public static CmdSet parseJson2View(String json) {
        // An empty json string returns a freshly built CmdSet; any exception while parsing or
        // converting returns null, which the caller shows as make_ui_failed.
        CmdSet cmdSet = new CmdSet();
        if (TextUtils.isEmpty(json)) {
            return cmdSet;
        }
        try {
            APPConstants.log(json);
            final Device device = JSON.parseObject(json, Device.class);
            cmdSet = parseDevice2CmdSet(device);
        } catch (Exception e) {
            e.printStackTrace();
            cmdSet = null;
        }
        return cmdSet;
    }

    /**
     * A null device returns a new CmdSet without filling singleCmds or groupCmds.
     */
    private static CmdSet parseDevice2CmdSet(Device device) {
        final CmdSet cmdSet = new CmdSet();
        if (device != null) {
            // Keying by attr.key removes duplicates, so of two attributes sharing a key only the
            // later one survives. The resulting command order follows HashMap iteration, not the
            // JSON order.
            HashMap<String, Attribute> attrMap = new HashMap<>();
            for (Attribute attr : device.getAttributes()) {
                attrMap.put(attr.key, attr);
            }
            ArrayList<SingleCmd> singleCmdList = new ArrayList<>(attrMap.size());
            singleCmdList.addAll(ListUtil.map(new ArrayList<>(attrMap.values()), attrPredictor, attr2SingleCmdConverter));
            List<ExclusiveAttribute> exclusiveAttrs = device.getExclusiveAttrs();
            // Exclusive pairs are converted in list order and later appended after all
            // plain-attribute commands.
            List<SingleCmd> exclusiveCmds = ListUtil.map(exclusiveAttrs, exclusiveAttrPredictor, exclusiveAttr2SingleCmdConverter);
            // These log lines only report the exclusive command count and the keys of pairs whose
            // positive key starts with "2"; they change no state.
            APPConstants.log("dddd  exclutiveCmd.size() :" + exclusiveCmds.size());
            for (ExclusiveAttribute exclusiveAttr : exclusiveAttrs) {
                if (exclusiveAttr.getPositive().key.startsWith("2")) {
                    APPConstants.log("dddd  atte :" + exclusiveAttr.getPositive().key);
                    APPConstants.log("dddd  atte :" + exclusiveAttr.getNegative().key);
                    APPConstants.log("dddd ------------------------ :");
                }
            }

            singleCmdList.addAll(exclusiveCmds);
            cmdSet.singleCmds = singleCmdList;

            HashMap<String, GroupCmd> groupCmdMap = new HashMap<>();
            // Each Operation becomes a GroupCmd named by its key. It holds, in singleCmds order,
            // the commands whose key appears in the operation's values; a listed key with no
            // matching command is simply skipped.
            for (Operation operation : device.getOperations()) {
                List<SingleCmd> attrs = new ArrayList<>();
                for (SingleCmd cmd : cmdSet.singleCmds) {
                    if (operation.getValues().contains(cmd.key)) {
                        // Cloning leaves the shared entry in cmdSet.singleCmds unchanged. Only the
                        // group copy is forced writable, and inside the group an exclusive-derived
                        // button becomes a switch.
                        cmd = cmd.clone();
                        cmd.writable = true;
                        if (cmd.exclusiveAttr != null && cmd.type != Const.COMMAND_SWITCH) {
                            cmd.type = Const.COMMAND_SWITCH;
                        }
                        attrs.add(cmd);
                    }
                }
                GroupCmd groupCmd = new GroupCmd(operation.getKey(), operation.getKey(), attrs);
                // Operations with the same key overwrite each other here, so the last one wins.
                groupCmdMap.put(groupCmd.groupName, groupCmd);
            }
            cmdSet.groupCmds = groupCmdMap;
        }
        return cmdSet;
    }
}
