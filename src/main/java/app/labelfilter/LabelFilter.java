/*
 * Searches labels by whitespace-separated keywords, and filter keeps a label only when every
 * keyword matches it. A keyword matches if it occurs in the label's shown name, or in any
 * <content> block of the label's file when content search is on. It also matches if it parses to a
 * size equal to the label's height or width. Matches are collected from a copy of the input list
 * and then appended to the caller's list.
 */
package app.labelfilter;

import android.text.TextUtils;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelFilter {
    private final DzArrayList keywords = new DzArrayList();
    private final boolean matchContent;

    public LabelFilter(String searchText, boolean searchContent) {
        this.matchContent = searchContent;
        // Empty pieces are dropped below, and a null result leaves no keywords, so filter adds
        // nothing.
        String[] keywordArray = StringUtils.splitByChars(searchText, " \t\r\n");
        if (keywordArray == null) {
            return;
        }
        for (String keyword : keywordArray) {
            if (!TextUtils.isEmpty(keyword)) {
                keywords.add(keyword);
            }
        }
    }

    /**
     * Collects the text between each <content> and the following </content>, keyed by itself so
     * repeated blocks count once; e.g.
     * "<content>A</content><content>A</content><content>B</content>" gives {A, B}.
     */
    private static Map extractContents(String fileContent) {
        HashMap map = new HashMap();

        if (StringUtils.isEmpty(fileContent)) {
            return map;
        }

        int startTagIndex = 0;
        while (startTagIndex >= 0) {
            int contentStart = fileContent.indexOf("<content>", startTagIndex);
            if (contentStart < 0) {
                break;
            }
            int contentEnd = fileContent.indexOf("</content>", contentStart);
            // An unclosed "<content>" ends the scan.
            if (contentEnd < 0) {
                break;
            }
            // The next search begins at the closing tag, so blocks are read left to right without
            // overlap.
            startTagIndex = contentEnd;
            String content = fileContent.substring(contentStart + "<content>".length(), contentEnd);
            map.put(content, content);
        }

        return map;
    }

    private boolean matchesLabel(String keyword, LabelsManager.LabelInfo labelInfo) {
        if (TextUtils.isEmpty(keyword) || labelInfo == null) {
            return false;
        }

        // 匹配标签名称
        if (StringUtils.containsText(labelInfo.getShownLabelName(), keyword)) {
            return true;
        }

        // 匹配标签内容
        if (matchContent) {
            // The file is read and parsed again for each keyword of each label.
            String fileContent = FileUtils.readText(labelInfo.getFileName());
            Map contentMap = extractContents(fileContent);
            if (contentMap.size() > 0) {
                for (String content : (Collection<String>) contentMap.values()) {
                    if (StringUtils.containsText(content, keyword)) {
                        return true;
                    }
                }
            }
        }

        // 匹配纸张尺寸
        try {
            float labelHeight = labelInfo.labelHeight;
            float labelWidth = labelInfo.labelWidth;
            // Any failure while parsing the keyword is printed and treated as no match.
            FuzzyFloat size = FuzzyFloat.valueOf(keyword);
            if (size != null && (size.value == labelHeight || size.value == labelWidth)) {
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return false;
    }

    private boolean matchesAll(LabelsManager.LabelInfo labelInfo) {
        if (labelInfo == null) {
            return false;
        }

        for (String keyword : (Collection<String>) keywords) {
            if (!matchesLabel(keyword, labelInfo)) {
                return false;
            }
        }

        return true;
    }

    public void filter(List labels, List matchedLabels) {
        // With no keywords nothing is added, so an empty search matches no labels rather than all
        // of them.
        if (labels == null || keywords.isEmpty()) {
            return;
        }

        DzArrayList results = new DzArrayList();

        for (Object label : new ArrayList<LabelsManager.LabelInfo>(labels)) {
            LabelsManager.LabelInfo labelInfo = (LabelsManager.LabelInfo) label;
            if (labelInfo != null && matchesAll(labelInfo)) {
                results.add(labelInfo);
            }
        }

        // Matches gather in a separate list and are appended only after the whole scan, in input
        // order.
        matchedLabels.addAll(results);
    }
}
