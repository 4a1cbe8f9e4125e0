/*
 * Lists classpath image paths for story scenes, chosen by array index.
 */
package unnamed;

public interface TextTable {
    /**
     * Entries are in plain string order, so bg_10 to bg_14 come before bg_2, and an index here is
     * not the number in the file name.
     */
    public static final String[] STORY_IMAGE_PATHS = {
            "/story/arrow.png",
            "/story/bg_0.png",
            "/story/bg_1.png",
            "/story/bg_10.png",
            "/story/bg_11.png",
            "/story/bg_12.png",
            "/story/bg_13.png",
            "/story/bg_14.png",
            "/story/bg_2.png",
            "/story/bg_3.png",
            "/story/bg_4.png",
            "/story/bg_5.png",
            "/story/bg_6.png",
            "/story/bg_7.png",
            "/story/bg_8.png",
            "/story/bg_9.png",
            "/story/cg_11.png",
            "/story/cg_21.png",
            "/story/cg_31.png",
            "/story/cg_41.png",
            "/story/cg_42.png",
            "/story/cg_51.png",
            "/story/cg_52.png",
            "/story/cg_53.png",
            "/story/cg_61.png",
            "/story/namebg.png",
    };
}
