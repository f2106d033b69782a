/*
 * An abstract fragment base for stock sheets that holds a public sheet master and a list of its
 * detail lines. Subclasses implement creating, querying by number, saving, auditing and deleting a
 * sheet, and inserting, updating and deleting detail lines.
 */
package com.taltetro.sheet;

import android.support.v4.app.Fragment;

import com.taltetro.data.BaseSheetDetail;
import com.taltetro.data.BaseSheetMaster;

import java.util.ArrayList;

/**
 *
 * 单据基础操作接口类
 *
 */

public abstract class SheetBaseFragment extends Fragment {


    public BaseSheetMaster mSheetMaster;
    public ArrayList<BaseSheetDetail> mSheetDetail;

    //新建单据
    public abstract void newBuildSheet();


    //查单
    public abstract void querySheet(String sheetNo);


    //保存单据
    public abstract void saveSheet();


    //审核单据
    public abstract void auditSheet();


    //删除单据
    public abstract  void deleteSheet();

    // 新增明细
    public abstract  void insertDetail(BaseSheetDetail detail);

    //修改明细
    public abstract void updateDetail(BaseSheetDetail detail);

    //删除明细
    public abstract void deleteDetail(BaseSheetDetail detail);
}
