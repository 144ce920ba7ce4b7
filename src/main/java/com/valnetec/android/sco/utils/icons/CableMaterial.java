/*
 * Registers an icon font with Iconics. The static block registers an instance when the class is
 * initialized. getCharacters lazily builds a name-to-character map from the Icon enum, getIcon
 * resolves names through Icon.valueOf, and getTypeface loads the TTF asset once and caches it
 * statically. Each Icon returns a CableMaterial instance as its typeface, so icons and font lead
 * to each other.
 */
package com.valnetec.android.sco.utils.icons;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 自定义图标字体，字体文件assets/fonts/cable_material.ttf，前缀"ico"(如{icon_zhuye})
 */
public class CableMaterial implements ITypeface {

    /**
     * Path relative to the assets root.
     */
    private static final String TTF_FILE = "fonts/cable_material.ttf";

    /**
     * Shared by all instances; it stays null after a failed load, so the next call tries again.
     */
    private static Typeface typeface = null;
    private static HashMap<String, Character> mChars;

    static {
        // Runs when CableMaterial is first initialized; Icon.getTypeface triggers it by
        // constructing an instance.
        Iconics.registerFont(new CableMaterial());
    }

    @Override
    public IIcon getIcon(String key) {
        // valueOf throws IllegalArgumentException for a name that is not an Icon constant.
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        // Built without locking; the map is filled before it is assigned, so concurrent first
        // calls at worst each build an identical map.
        if (mChars == null) {
            HashMap<String, Character> aChars = new HashMap<String, Character>();
            for (Icon v : Icon.values()) {
                aChars.put(v.name(), v.character);
            }
            mChars = aChars;
        }
        return mChars;
    }

    @Override
    public String getMappingPrefix() {
        // Every Icon name begins with this prefix, e.g. icon_zhuye starts with "ico".
        return "ico";
    }

    @Override
    public String getFontName() {
        return "Cable Material";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public int getIconCount() {
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        // A new list on each call, in enum declaration order.
        Collection<String> icons = new LinkedList<String>();
        for (Icon value : Icon.values()) {
            icons.add(value.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "valnetec";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "Cable Material icons (glyphs of DejaVu Sans)";
    }

    @Override
    public String getLicense() {
        return "Bitstream Vera / DejaVu fonts license";
    }

    @Override
    public String getLicenseUrl() {
        return "https://dejavu-fonts.github.io/License.html";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                // A missing or unreadable asset makes createFromAsset throw; null is returned then
                // and nothing is cached.
                typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }

    public enum Icon implements IIcon {
        icon_baojingchuli('\u26a0'),      // ⚠ 报警处理
        icon_chaxun('\u260c'),            // ☌ 查询(放大镜)
        icon_daohang('\u27a4'),           // ➤ 导航
        icon_dingwei('\u2b24'),           // ⬤ 定位点(上面可绘制文字)
        icon_fanhui('\u2b05'),            // ⬅ 返回
        icon_gonggongtongzhi('\u2691'),   // ⚑ 公共通知
        icon_jiaoliu('\u260e'),           // ☎ 交流
        icon_jingbaodeng('\u2739'),       // ✹ 警报灯
        icon_kaohe('\u2605'),             // ★ 考核
        icon_kaoqin('\u25f7'),            // ◷ 考勤(时钟)
        icon_renwuliebiao('\u2630'),      // ☰ 任务列表
        icon_renyuanjiankong('\u263a'),   // ☺ 人员监控
        icon_shezhi('\u2699'),            // ⚙ 设置
        icon_tongjifenxi('\u2211'),       // ∑ 统计分析
        icon_weihurizhi('\u270e'),        // ✎ 维护日志
        icon_xiaoxi('\u2709'),            // ✉ 消息
        icon_yinhuanchakan('\u26a1'),     // ⚡ 隐患查看
        icon_yinhuantubiao('\u2607'),     // ☇ 隐患图标
        icon_yunweirizhi('\u270d'),       // ✍ 运维日志
        icon_zhuye('\u2302'),             // ⌂ 主页
        icon_ziyuanchaxun('\u26b2');      // ⚲ 资源查询(放大镜)

        /**
         * Package-private, so getCharacters reads it directly when building the map.
         */
        char character;

        Icon(char character) {
            this.character = character;
        }

        public String getFormattedName() {
            // e.g. icon_zhuye gives "{icon_zhuye}".
            return "{" + name() + "}";
        }

        public char getCharacter() {
            return character;
        }

        public String getName() {
            return name();
        }

        // remember the typeface so we can use it later
        private static ITypeface typeface;

        /**
         * The enum's own static ITypeface, created on first call and shared by all constants; it
         * is separate from the outer class's Typeface cache.
         */
        public ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new CableMaterial();
            }
            return typeface;
        }
    }
}
