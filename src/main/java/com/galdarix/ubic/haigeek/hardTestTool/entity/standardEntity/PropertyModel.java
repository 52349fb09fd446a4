/*
 * One property entry; AnalyzedDataModel fills one of stringModelList, intModel, doubleModel or
 * singleVariants according to type.
 */
package com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity;

import java.util.ArrayList;

public class PropertyModel {

    public String name;
    public String type;
    public boolean readable;
    public boolean writable;
    public String writeType;
    public String description;
    public ArrayList<AttrStringModel> stringModelList;
    public AttrIntModel intModel;
    public AttrDoubleModel doubleModel;
    public String singleVariants;
    /**
     * AnalyzedDataModel.parse never sets this, so it starts false.
     */
    public boolean isGroupCmdAttr;
}
