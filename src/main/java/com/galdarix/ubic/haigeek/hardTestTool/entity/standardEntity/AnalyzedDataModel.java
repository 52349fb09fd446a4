/*
 * Turns a JSON device description text into an object tree: the version string, a BasicInfoModel,
 * and lists of property, operation, invalid-value and alarm models. parse reads the top-level keys
 * in turn and hands each array to a private helper, which builds one model per element. Property
 * entries then dispatch on their type to the string, int or double variant readers. The helpers
 * read required keys with getString, getInt, getBoolean or getJSONArray, so a missing or mistyped
 * key throws JSONException out of parse instead of returning a partly filled result.
 */
package com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzedDataModel {

    public String version;
    public BasicInfoModel basicInfoModel;
    public ArrayList<PropertyModel> propertyModelList;
    public ArrayList<OperationModel> operationModelList;
    public ArrayList<InvalidInfoModel> invalidInfoModelList;
    public ArrayList<AlarmModel> alarmModelList;

    /**
     * Returns null for null or empty text; otherwise Version, BasicInfo, Property, Operation,
     * InvalidInfo and Alarm are all required keys.
     */
    public static AnalyzedDataModel parse(String gStandardText) throws JSONException {
        AnalyzedDataModel gStandardDataModel = new AnalyzedDataModel();
        if (TextUtils.isEmpty(gStandardText)) {
            // The model allocated above is dropped, so callers must null-check the result.
            gStandardDataModel = null;
        } else {
            // Malformed JSON text throws JSONException here, before any field is read.
            JSONObject mainJson = new JSONObject(gStandardText);

            String version = mainJson.getString("Version");
            gStandardDataModel.version = version;

            JSONObject basicInfo = mainJson.getJSONObject("BasicInfo");
            String deviceType = basicInfo.getString("deviceType");
            String name = basicInfo.getString("name");

            BasicInfoModel basicInfoModel = new BasicInfoModel();
            basicInfoModel.deviceType = deviceType;
            basicInfoModel.name = name;
            gStandardDataModel.basicInfoModel = basicInfoModel;

            // Property is parsed before Operation, InvalidInfo and Alarm; a failure in any of them
            // aborts the whole parse.
            JSONArray propertyArray = mainJson.getJSONArray("Property");
            gStandardDataModel.propertyModelList = parsePropertyModel(propertyArray);

            //解析操作的数据
            JSONArray operationArray = mainJson.getJSONArray("Operation");
            gStandardDataModel.operationModelList = parseOperationModel(operationArray);

            //解析无效数据的数据
            JSONArray invalidInfoArray = mainJson.getJSONArray("InvalidInfo");
            gStandardDataModel.invalidInfoModelList = parseInvalidInfoModel(invalidInfoArray);

            //解析报警的数据
            JSONArray alarmArray = mainJson.getJSONArray("Alarm");
            gStandardDataModel.alarmModelList = parseAlarmModel(alarmArray);
        }
        return gStandardDataModel;
    }

    /**
     * Builds one AlarmModel per element in array order; an empty array yields an empty list, never
     * null.
     */
    private static ArrayList<AlarmModel> parseAlarmModel(JSONArray alarmArray) throws JSONException {

        ArrayList<AlarmModel> list = new ArrayList();
        for (int i = 0; i < alarmArray.length(); i++) {
            JSONObject jSONObject = alarmArray.getJSONObject(i);
            AlarmModel alarmModel = new AlarmModel();
            alarmModel.description = jSONObject.getString("description");
            alarmModel.name = jSONObject.getString("name");
            list.add(alarmModel);
        }
        return list;
    }

    private static ArrayList<InvalidInfoModel> parseInvalidInfoModel(JSONArray invalidInfoArray) throws JSONException {
        ArrayList<InvalidInfoModel> list = new ArrayList();
        for (int i = 0; i < invalidInfoArray.length(); i++) {
            JSONObject jSONObject = invalidInfoArray.getJSONObject(i);
            InvalidInfoModel invalidInfoModel = new InvalidInfoModel();
            invalidInfoModel.description = jSONObject.getString("description");
            // getInt throws JSONException if value is absent or cannot be read as an int.
            invalidInfoModel.value = jSONObject.getInt("value");
            list.add(invalidInfoModel);
        }
        return list;
    }

    /**
     * Reads each property's common fields, then picks how to read variants from the type string,
     * so the shape of variants must match type.
     */
    private static ArrayList<PropertyModel> parsePropertyModel(JSONArray propertyArray) throws JSONException {
        ArrayList<PropertyModel> propertyModelList = new ArrayList();
        for (int i = 0; i < propertyArray.length(); i++) {
            JSONObject jSONObject = propertyArray.getJSONObject(i);
            PropertyModel propertyModel = new PropertyModel();
            String name = jSONObject.getString("name");
            propertyModel.name = name;

            String type = jSONObject.getString("type");
            propertyModel.type = type;

            propertyModel.readable = jSONObject.getBoolean("readable");
            propertyModel.writable = jSONObject.getBoolean("writable");

            //兼容不拥有writeType字段
            if (jSONObject.has("writeType")) {
                String writeType = "";
                // A writeType that is present but JSON null is also stored as an empty string, so
                // writeType is never null after parsing.
                if (!jSONObject.isNull("writeType")) {
                    writeType = jSONObject.getString("writeType");
                }
                propertyModel.writeType = writeType;
            } else {
                propertyModel.writeType = "";
            }

            propertyModel.description = jSONObject.getString("description");

            // One of stringModelList, intModel, doubleModel or singleVariants is set per property
            // and the others stay null; for example type "int" with variants
            // {"minValue":"0","maxValue":"100","step":"1","unit":""} fills only intModel.
            if (type.equals("enum") || type.equals("bool")) {
                propertyModel.stringModelList = parseAttrStringModel(jSONObject.getJSONArray("variants"));
            } else if (type.equals("int")) {
                propertyModel.intModel = parseAttrIntModel(jSONObject.getJSONObject("variants"));
            } else if (type.equals("double")) {
                propertyModel.doubleModel = parseAttrDoubleModel(jSONObject.getJSONObject("variants"));
            } else {
                // Any type other than enum, bool, int or double keeps variants as text.
                propertyModel.singleVariants = jSONObject.getString("variants");
            }

            propertyModelList.add(propertyModel);
        }
        return propertyModelList;
    }

    /**
     * Collects each operation's name and description and, when variants is a non-empty array, the
     * name of every variant object in order.
     */
    private static ArrayList<OperationModel> parseOperationModel(JSONArray operationArray) throws JSONException {
        ArrayList<OperationModel> operationModelList = new ArrayList();

        for (int i = 0; i < operationArray.length(); i++) {
            JSONObject jSONObject = operationArray.getJSONObject(i);
            OperationModel operationModel = new OperationModel();

            operationModel.name = jSONObject.getString("name");
            operationModel.description = jSONObject.getString("description");

            // isNull is true both when variants is absent and when it is JSON null, so either case
            // leaves cmdNameList null.
            if (!jSONObject.isNull("variants")) {
                JSONArray variants = jSONObject.getJSONArray("variants");
                // An empty variants array also leaves cmdNameList null rather than an empty list.
                if (variants != null && variants.length() > 0) {
                    ArrayList<String> nameList = new ArrayList<>();
                    for (int j = 0; j < variants.length(); j++) {
                        JSONObject item1 = variants.getJSONObject(j);
                        String gCmdName = item1.getString("name");
                        nameList.add(gCmdName);
                    }
                    operationModel.cmdNameList = nameList;
                }
            }

            operationModelList.add(operationModel);
        }
        return operationModelList;
    }

    /**
     * Used for enum and bool properties: each element gives a stdValue with its description, kept
     * in array order.
     */
    private static ArrayList<AttrStringModel> parseAttrStringModel(JSONArray attrStringModelArray) throws JSONException {
        ArrayList<AttrStringModel> list = new ArrayList();
        for (int i = 0; i < attrStringModelArray.length(); i++) {
            JSONObject jSONObject = attrStringModelArray.getJSONObject(i);
            AttrStringModel attrStringModel = new AttrStringModel();
            attrStringModel.description = jSONObject.getString("description");
            attrStringModel.stdValue = jSONObject.getString("stdValue");
            list.add(attrStringModel);
        }
        return list;
    }

    /**
     * Bounds and step are read as strings and parsed to long, so a value like "1.5" throws
     * NumberFormatException, which is not a JSONException. The name field is not set here.
     */
    private static AttrIntModel parseAttrIntModel(JSONObject intJSONObject) throws JSONException {
        AttrIntModel attrIntModel = new AttrIntModel();
        attrIntModel.minValue = Long.parseLong(intJSONObject.getString("minValue"));
        attrIntModel.maxValue = Long.parseLong(intJSONObject.getString("maxValue"));
        attrIntModel.step = Long.parseLong(intJSONObject.getString("step"));
        attrIntModel.unit = intJSONObject.getString("unit");
        return attrIntModel;
    }

    /**
     * Same as the int reader but parsed with Double.parseDouble, so values such as "0.5" or "1e3"
     * are accepted.
     */
    private static AttrDoubleModel parseAttrDoubleModel(JSONObject doubleJSONObject) throws JSONException {
        AttrDoubleModel attrDoubleModel = new AttrDoubleModel();
        attrDoubleModel.minValue = Double.parseDouble(doubleJSONObject.getString("minValue"));
        attrDoubleModel.maxValue = Double.parseDouble(doubleJSONObject.getString("maxValue"));
        attrDoubleModel.step = Double.parseDouble(doubleJSONObject.getString("step"));
        attrDoubleModel.unit = doubleJSONObject.getString("unit");
        return attrDoubleModel;
    }
}
