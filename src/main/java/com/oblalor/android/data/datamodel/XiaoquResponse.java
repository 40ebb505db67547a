/*
 * Parses a JSON array of residential compounds into a list sorted by pinyin and a matching list of
 * header entries for a letter-grouped pinned list. Each header records its letter, its number of
 * items and the index in xiaoqus of its first item. The last item of every group except the final
 * one has showDivider cleared. Any exception during parsing is swallowed, and whatever was already
 * added stays in the lists.
 */
package com.oblalor.android.data.datamodel;

import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.jujiabibei.ui.pinned.PinnedEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiaoquResponse {
    public Vector<Xiaoqu> xiaoqus = new Vector<Xiaoqu>();
    public ArrayList<PinnedEntity> pinnedEntities = new ArrayList<PinnedEntity>();

    /**
     * One compound. Ordering compares pinyin alone, and the parser always sets pinyin, using ""
     * when it is missing.
     */
    public static class Xiaoqu implements Comparable<Xiaoqu> {
        public String id;
        public String name;
        public String firstLetter;
        public String pinyin;
        public String latlng;
        public int cityScriptIndex;
        public boolean showDivider = true;// 是否显示divider

        @Override
        public String toString() {
            return name + "," + firstLetter + "," + pinyin + "," + id;
        }

        @Override
        public int compareTo(Xiaoqu arg0) {
            return this.pinyin.compareTo(arg0.pinyin);
        }

    }

    public XiaoquResponse(String xiaoqusValue) {
        try {
            JSONArray xiaoqusArray = new JSONArray(xiaoqusValue);

            int length = xiaoqusArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject subJsonObj = xiaoqusArray.optJSONObject(i);
                if (subJsonObj != null) {
                    Xiaoqu xiaoqu = new Xiaoqu();
                    xiaoqu.id = subJsonObj.optString("id", "");
                    // name中包含有拼音的首字母，以空格与名称分隔
                    xiaoqu.name = subJsonObj.optString("name", "");

                    // A name such as "A Name" splits at the first space into firstLetter "A" and
                    // name "Name". With no space, firstLetter stays null and is later treated as
                    // "".
                    int firstLetterIndex = xiaoqu.name.indexOf(" ");
                    if (firstLetterIndex != -1) {
                        xiaoqu.firstLetter = xiaoqu.name.substring(0,
                                firstLetterIndex);
                        xiaoqu.name = xiaoqu.name
                                .substring(firstLetterIndex + 1);
                    }
                    xiaoqu.pinyin = subJsonObj.optString("pinyin", "");
                    // Missing coordinates default to "0,0".
                    xiaoqu.latlng = subJsonObj.optString("latlng", "0,0");
                    xiaoqus.add(xiaoqu);
                }
            }
            Collections.sort(xiaoqus);
            int groupItemCount = 0;// 相同首字母数量总和
            String curLatter;
            // An empty or unparseable array ends here with both lists empty.
            if (xiaoqus.size() <= 0) {
                return;
            }
            curLatter = xiaoqus.get(0).firstLetter == null ? ""
                    : xiaoqus.get(0).firstLetter;
            // Groups are consecutive runs of equal firstLetter after the pinyin sort. Trace for
            // letters A, A, B: at i = 2 the letter changes, so a header A with mCount 2 and mMap 0
            // is added and item 1 loses its divider; the count then resets and B is counted once.
            for (int i = 0, count = xiaoqus.size(); i < count; i++) {
                Xiaoqu xiaoqu = xiaoqus.get(i);
                if (DLog.isLog) {
                    DLog.d("XiaoquResponse", xiaoqu.toString());
                }
                // 如果发现不同字母，则表示前一个首字母所对应的一组列表可以生成了.加入到PinnedEntitie中
                String letter = xiaoqu.firstLetter == null ? "" : xiaoqu.firstLetter;
                if (!curLatter.equals(letter)) {
                    PinnedEntity headerEntity = new PinnedEntity();
                    headerEntity.mRightName = curLatter;
                    headerEntity.mMidderName = curLatter;
                    headerEntity.mLeftName = curLatter;
                    headerEntity.mCount = groupItemCount;// 当前这一组有多少个选项
                    headerEntity.mMap = i - groupItemCount;// 该组第一个选项在列表中的序号
                    pinnedEntities.add(headerEntity);
                    // 控制各个组别之间的Divider的显示
                    // 如果发现首字母不同了，则前一个应该是组别当中的最后一个元素
                    int indexOflastOneOfGroupItemCount = headerEntity.mMap
                            + headerEntity.mCount - 1;
                    // 需要验证是否越界
                    if (indexOflastOneOfGroupItemCount >= 0
                            && indexOflastOneOfGroupItemCount < xiaoqus.size()) {
                        xiaoqus.get(indexOflastOneOfGroupItemCount).showDivider = false;
                    }

                    // 组别切换
                    groupItemCount = 0;// 重新计算
                    curLatter = letter;
                }
                groupItemCount += 1;
            }

            // 封装最后一组
            PinnedEntity lastHeaderEntity = new PinnedEntity();
            // The loop emits a header only when the letter changes, so the final run is added
            // here. In the trace above it gets mCount 1 and mMap 3 - 1 = 2, and its last item
            // keeps its divider.
            lastHeaderEntity.mRightName = curLatter;
            lastHeaderEntity.mMidderName = curLatter;
            lastHeaderEntity.mLeftName = curLatter;
            lastHeaderEntity.mCount = groupItemCount;
            lastHeaderEntity.mMap = xiaoqus.size() - groupItemCount;
            pinnedEntities.add(lastHeaderEntity);
        } catch (Exception e) {
        }
    }

}
