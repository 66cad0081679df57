/*
 * The presenter loads preview material for one class id and hands the resulting
 * PreviewOldMaterialsEntity.Data to the View.
 */
package com.vellerel.landiclassplatform.contract.callback;

import android.content.Context;

import com.vellerel.landiclassplatform.entity.PreviewOldMaterialsEntity;

public interface PreviewPadCallback {

    interface View{
        void getPreviewPadDataBack(PreviewOldMaterialsEntity.Data data);
    }

    interface Presenter{
        void getPreviewPadData(final Context context,final String classId);
    }
}
