/*
 * Holds a fixed table that maps medal style keys "1" to "29" to the resources for drawing and
 * playing each medal. It is built once, in the private constructor that the lazy holder runs on
 * the first getInstance call, and never changes after that. Each entry names a level-list
 * drawable, a dark and a light level value in that drawable, and an optional raw sound. Callers
 * read the table through getDataMap and look up a style by its string key.
 */
package com.vellerel.landiclassplatform.tool.medalsystem;

import androidx.collection.ArrayMap;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class MedalSystemResourceHelper {
    private static final String TAG = "MedalSystemResourceHelper";
    /**
     * Keys are string numbers, so a lookup must use the same text, for example "7" and not "07".
     */
    private static final String MEDAL_STYLE_SEED_1 = "1";
    private static final String MEDAL_STYLE_SEED_2 = "2";
    private static final String MEDAL_STYLE_SEED_3 = "3";
    private static final String MEDAL_STYLE_SEED_4 = "4";

    private static final String MEDAL_STYLE_PREVIEW_5 = "5";
    private static final String MEDAL_STYLE_PREVIEW_6 = "6";
    private static final String MEDAL_STYLE_PREVIEW_7 = "7";
    private static final String MEDAL_STYLE_PREVIEW_8 = "8";
    private static final String MEDAL_STYLE_PREVIEW_9 = "9";

    private static final String MEDAL_STYLE_MICRO_CLASS_10 = "10";
    private static final String MEDAL_STYLE_MICRO_CLASS_11 = "11";
    private static final String MEDAL_STYLE_MICRO_CLASS_12 = "12";
    private static final String MEDAL_STYLE_MICRO_CLASS_13 = "13";
    private static final String MEDAL_STYLE_MICRO_CLASS_14 = "14";

    private static final String MEDAL_STYLE_CLASS_15 = "15";
    private static final String MEDAL_STYLE_CLASS_16 = "16";
    private static final String MEDAL_STYLE_CLASS_17 = "17";
    private static final String MEDAL_STYLE_CLASS_18 = "18";
    private static final String MEDAL_STYLE_CLASS_19 = "19";

    private static final String MEDAL_STYLE_CLOSE_LOOP_20 = "20";
    private static final String MEDAL_STYLE_CLOSE_LOOP_21 = "21";
    private static final String MEDAL_STYLE_CLOSE_LOOP_22 = "22";
    private static final String MEDAL_STYLE_CLOSE_LOOP_23 = "23";
    private static final String MEDAL_STYLE_CLOSE_LOOP_24 = "24";

    private static final String MEDAL_STYLE_HOME_WORK_25 = "25";
    private static final String MEDAL_STYLE_HOME_WORK_26 = "26";
    private static final String MEDAL_STYLE_HOME_WORK_27 = "27";
    private static final String MEDAL_STYLE_HOME_WORK_28 = "28";
    private static final String MEDAL_STYLE_HOME_WORK_29 = "29";


    /**
     * The first call loads the holder class, which builds the single instance and fills the table;
     * later calls return that same instance.
     */
    public static MedalSystemResourceHelper getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final MedalSystemResourceHelper INSTANCE = new MedalSystemResourceHelper();
    }

    private ArrayMap<String, ResourceEntity> dataMap;

    /**
     * Returns the map itself and not a copy, so a change made by a caller is seen by every other
     * user of the singleton.
     */
    public ArrayMap<String, ResourceEntity> getDataMap() {
        return dataMap;
    }

    private MedalSystemResourceHelper() {
        LogUtil.i(TAG, "className:" + TAG + " " + "methodName:" + TAG + "\t");
        dataMap = new ArrayMap<>();
        // 种子等级
        dataMap.put(MEDAL_STYLE_SEED_1, new ResourceEntity(R.drawable.level_list_medal_system_small_seed, 0, 1, R.raw.m_medal_system_style_seed_1));
        dataMap.put(MEDAL_STYLE_SEED_2, new ResourceEntity(R.drawable.level_list_medal_system_small_seed, 2, 3, R.raw.m_medal_system_style_seed_2));
        dataMap.put(MEDAL_STYLE_SEED_3, new ResourceEntity(R.drawable.level_list_medal_system_small_seed, 4, 5, R.raw.m_medal_system_style_seed_3));
        dataMap.put(MEDAL_STYLE_SEED_4, new ResourceEntity(R.drawable.level_list_medal_system_small_seed, 6, 7, R.raw.m_medal_system_style_seed_4));

        // From preview through close loop, every style in a group uses levels 0/1 of the group's
        // drawable, and only the first key in each group (5, 10, 15, 20) gets a sound.
        dataMap.put(MEDAL_STYLE_PREVIEW_5, new ResourceEntity(R.drawable.level_list_medal_system_preview, 0, 1, R.raw.m_medal_system_style_preview_5));
        dataMap.put(MEDAL_STYLE_PREVIEW_6, new ResourceEntity(R.drawable.level_list_medal_system_preview, 0, 1));
        dataMap.put(MEDAL_STYLE_PREVIEW_7, new ResourceEntity(R.drawable.level_list_medal_system_preview, 0, 1));
        dataMap.put(MEDAL_STYLE_PREVIEW_8, new ResourceEntity(R.drawable.level_list_medal_system_preview, 0, 1));
        dataMap.put(MEDAL_STYLE_PREVIEW_9, new ResourceEntity(R.drawable.level_list_medal_system_preview, 0, 1));

        dataMap.put(MEDAL_STYLE_MICRO_CLASS_10, new ResourceEntity(R.drawable.level_list_medal_system_micro_class, 0, 1, R.raw.m_medal_system_style_micro_class_10));
        dataMap.put(MEDAL_STYLE_MICRO_CLASS_11, new ResourceEntity(R.drawable.level_list_medal_system_micro_class, 0, 1));
        dataMap.put(MEDAL_STYLE_MICRO_CLASS_12, new ResourceEntity(R.drawable.level_list_medal_system_micro_class, 0, 1));
        dataMap.put(MEDAL_STYLE_MICRO_CLASS_13, new ResourceEntity(R.drawable.level_list_medal_system_micro_class, 0, 1));
        dataMap.put(MEDAL_STYLE_MICRO_CLASS_14, new ResourceEntity(R.drawable.level_list_medal_system_micro_class, 0, 1));

        dataMap.put(MEDAL_STYLE_CLASS_15, new ResourceEntity(R.drawable.level_list_medal_system_class, 0, 1, R.raw.m_medal_system_style_class_15));
        dataMap.put(MEDAL_STYLE_CLASS_16, new ResourceEntity(R.drawable.level_list_medal_system_class, 0, 1));
        dataMap.put(MEDAL_STYLE_CLASS_17, new ResourceEntity(R.drawable.level_list_medal_system_class, 0, 1));
        dataMap.put(MEDAL_STYLE_CLASS_18, new ResourceEntity(R.drawable.level_list_medal_system_class, 0, 1));
        dataMap.put(MEDAL_STYLE_CLASS_19, new ResourceEntity(R.drawable.level_list_medal_system_class, 0, 1));


        dataMap.put(MEDAL_STYLE_CLOSE_LOOP_20, new ResourceEntity(R.drawable.level_list_medal_system_close_loop, 0, 1, R.raw.m_medal_system_style_close_loop_20));
        dataMap.put(MEDAL_STYLE_CLOSE_LOOP_21, new ResourceEntity(R.drawable.level_list_medal_system_close_loop, 0, 1));
        dataMap.put(MEDAL_STYLE_CLOSE_LOOP_22, new ResourceEntity(R.drawable.level_list_medal_system_close_loop, 0, 1));
        dataMap.put(MEDAL_STYLE_CLOSE_LOOP_23, new ResourceEntity(R.drawable.level_list_medal_system_close_loop, 0, 1));
        dataMap.put(MEDAL_STYLE_CLOSE_LOOP_24, new ResourceEntity(R.drawable.level_list_medal_system_close_loop, 0, 1));


        // Homework steps its level pairs like seed, from 0/1 through 8/9, while key "29" is built
        // without a sound.
        dataMap.put(MEDAL_STYLE_HOME_WORK_25, new ResourceEntity(R.drawable.level_list_medal_system_homework, 0, 1, R.raw.m_medal_system_style_homework_25));
        dataMap.put(MEDAL_STYLE_HOME_WORK_26, new ResourceEntity(R.drawable.level_list_medal_system_homework, 2, 3, R.raw.m_medal_system_style_homework_26));
        dataMap.put(MEDAL_STYLE_HOME_WORK_27, new ResourceEntity(R.drawable.level_list_medal_system_homework, 4, 5, R.raw.m_medal_system_style_homework_27));
        dataMap.put(MEDAL_STYLE_HOME_WORK_28, new ResourceEntity(R.drawable.level_list_medal_system_homework, 6, 7, R.raw.m_medal_system_style_homework_28));
        dataMap.put(MEDAL_STYLE_HOME_WORK_29, new ResourceEntity(R.drawable.level_list_medal_system_homework, 8, 9));

    }


    /**
     * This is an inner, non-static class, so each entry holds a reference to the helper, and
     * building one from outside needs a helper instance.
     */
    public class ResourceEntity {
        /**
         * The -1 default is always overwritten, because both constructors assign drawableResource.
         */
        public int drawableResource = -1;
        public int darkLevel;
        public int lightLevel;
        public int musicResource;

        /**
         * Entries built with this constructor keep musicResource at the int default 0, and that is
         * how a style without a sound shows in the table.
         */
        public ResourceEntity(int drawableResource, int darkLevel, int lightLevel) {
            this.drawableResource = drawableResource;
            this.darkLevel = darkLevel;
            this.lightLevel = lightLevel;
        }

        /**
         * Same as the three-argument form, and it also stores the raw sound resource id.
         */
        public ResourceEntity(int drawableResource, int darkLevel, int lightLevel, int musicResource) {
            this.drawableResource = drawableResource;
            this.darkLevel = darkLevel;
            this.lightLevel = lightLevel;
            this.musicResource = musicResource;
        }
    }

}
