/*
 * Turns a small JSON config into a one-sheet DzExcel. loadExcel reads the config, fetches its URL
 * with a GET on a worker thread while the calling thread blocks on a latch, walks the response
 * JSON along the configured key path, and tabulates the objects it finds there. buildTable
 * produces a row-major list whose first entry is a header of all keys in first-seen order, and
 * fillSheet writes it into the sheet with 1-based bounds. The connection field is shared by
 * openStream and fetchContent, so one reader instance performs one fetch at a time. Parse, network
 * and read failures are printed and become null instead of propagating.
 */
package com.syrovia.excel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.Logger2;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceStrings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import app.resource2.StringIds;

public class NetDataReader {

    public static final Logger2 LOGGER = Logger2.forName("DzNetData");
    public static final String[] extNames = {".netData"};

    protected final String path;
    /**
     * Written by openStream on the fetch thread and disconnected by fetchContent on that same
     * thread.
     */
    private HttpURLConnection connection;

    protected NetDataReader(String path) {
        this.path = FileUtils.withTrailingSlash(path);
    }

    private void initExcelInfo(DzExcel excel, String filePath) {
        // Metadata is filled in directly instead of through beginLoad; lastModified records the
        // moment of loading, not the config file's modification time.
        excel.version = "1.1";
        excel.fileName = FileUtils.getFileName(filePath);
        excel.fileType = DzExcel.Type.NETDATA;
        excel.lastModified = System.currentTimeMillis();
    }

    /**
     * Returns the union of keys across all object rows in first-seen order and skips any element
     * that is not an object. Example: [{"x":1,"y":2},{"y":3,"z":4}] gives [x, y, z]. The contains
     * check is a linear search, so the cost grows with keys times rows.
     */
    private List collectColumnNames(Object[] rows) {
        if (rows == null || rows.length == 0)
            return null;
        List<String> names = new ArrayList<>();
        for (Object o : rows) {
            if (!(o instanceof JSONObject))
                continue;
            JSONObject row = (JSONObject) o;
            for (String key : row.keySet()) {
                if (!names.contains(key))
                    names.add(key);
            }
        }
        return names;
    }

    /**
     * Returns a stream only for HTTP 200; any other status or exception gives null. The connection
     * is kept in a field so fetchContent can disconnect it. Connect and read timeouts of 3000 ms
     * are set here.
     */
    private InputStream openStream(String url) {
        InputStream in = null;
        int responseCode;
        try {
            URL uri = new URL(url);
            connection = (HttpURLConnection) uri.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("GET");
            responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                in = connection.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * Builds a table column by column. Example: rows [{"a":1,"b":2},{"a":3}] give keys [a, b];
     * column a creates rows ["1"] and ["3"], column b then appends "2" and "", and the result is
     * [[a, b], [1, 2], [3, ""]].
     */
    private List buildTable(Object[] rows) {
        if (rows == null || rows.length == 0)
            return null;
        List<List> cols = new ArrayList<>();
        List<String> keys = collectColumnNames(rows);
        // A non-empty array that holds no objects yields an empty list, and createExcel treats
        // that the same as no data.
        if (keys == null || keys.size() == 0)
            return cols;
        cols.add(keys);

        for (int col = 0; col < keys.size(); col++) {
            String key = keys.get(col);
            // r counts only object rows, so each object lands on the same table row in every
            // column even when non-object elements are mixed in.
            int r = 0;
            for (int row = 0; row < rows.length; row++) {
                Object o = rows[row];
                if (!(o instanceof JSONObject))
                    continue;
                JSONObject jsonObject = (JSONObject) o;
                String value = jsonObject.getString(key);
                // Missing keys and empty values become "" so that every data row has one cell per
                // header; getString turns numbers into text, so 1 becomes "1".
                if (StringUtils.isEmpty(value))
                    value = "";
                // The first column creates each data row, and later columns append to the row
                // already created for the same r; the +1 skips the header at index 0.
                if (cols.size() > r + 1)
                    cols.get(r + 1).add(value);
                else {
                    List colValues = new ArrayList();
                    colValues.add(value);
                    cols.add(colValues);
                }
                r++;
            }
        }
        return cols;
    }

    public static boolean isSupported(String fileName) {
        return DzExcel.isSupportedExtName(fileName, extNames);
    }

    private void fetchToArray(String[] result, String url, CountDownLatch countDownLatch) {
        // This runs on the worker thread. countDown comes after the write, and a countDown
        // happens-before the return from await, so the waiting thread sees result[0].
        result[0] = fetchContent(url);
        countDownLatch.countDown();
    }

    public static DzExcel openNetData(String filePath, String outputDir) {
        NetDataReader loader = new NetDataReader(outputDir);
        return loader.loadExcel(filePath);
    }

    private void fillSheet(DzExcel.DzSheet sheet, List cols) {
        sheet.rows = cols;
        sheet.firstRow = 1;
        sheet.firstCol = 1;
        // lastCol is the header width and lastRow includes the header row, so [[a, b], [1, 2], [3,
        // ""]] gives lastCol 2 and lastRow 3.
        sheet.lastCol = ((List) cols.get(0)).size();
        sheet.lastRow = cols.size();
    }

    private Object[] extractJsonRows(String jsonString, String jsonPath) {
        // Without a path there is no node to tabulate, so the whole document is rejected.
        if (StringUtils.isEmpty(jsonPath))
            return null;

        try {
            // OrderedField keeps object keys in document order, and that order later becomes the
            // column order. A root that is not an object fails the cast and is caught below,
            // returning null.
            JSONObject data = (JSONObject) JSON.parse(jsonString, Feature.OrderedField);
            if (data == null)
                return null;

            // Segments may be separated by '.', '/' or ',', so "data.list" and "data/list" select
            // the same node.
            String[] keys = StringUtils.splitByChars(jsonPath, "./,");
            if (keys == null)
                return null;

            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                // Every segment but the last descends into a nested object; a missing segment
                // leaves data null, and the next lookup throws, which the catch turns into null.
                if (i < keys.length - 1) {
                    data = data.getJSONObject(key);
                    continue;
                }

                // The value at the last segment decides the rows: an object becomes one row, an
                // array yields its elements, and a string wrapped in {} or [] is parsed as JSON
                // and treated the same way. Example: {"data":{"list":"[{\"a\":1}]"}} with path
                // data.list gives one row. Any other value gives null.
                Object value = data.get(key);
                if (value instanceof JSONObject)
                    return new Object[]{(JSONObject) value};

                if (value instanceof JSONArray)
                    return ((JSONArray) value).toArray();

                if (value instanceof String) {
                    String text = (String) value;
                    if (StringUtils.startsWithText(text, "{") && StringUtils.endsWithText(text, "}"))
                        return new Object[]{(JSONObject) JSON.parse(text, Feature.OrderedField)};

                    if (StringUtils.startsWithText(text, "[") && StringUtils.endsWithText(text, "]"))
                        return ((JSONArray) JSON.parse(text, Feature.OrderedField)).toArray();
                }
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private String fetchContent(String url) {
        // openStream returns null for a non-200 status or an error; the reader constructor then
        // throws, and the outer catch returns null.
        InputStream in = openStream(url);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            String line;
            try {
                while (true) {
                    // Lines are joined with no separator, so any line breaks in the response are
                    // dropped.
                    if (!((line = reader.readLine()) != null))
                        break;
                    builder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            connection.disconnect();
            return builder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The finally block disconnects on every exit, including the early return after a read
            // error.
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    private DzExcel createExcel(String filePath, Object[] rows) {
        List data = buildTable(rows);
        // An empty or missing table produces no workbook at all.
        if (data == null || data.size() == 0)
            return null;

        DzExcel excel = new DzExcel();

        initExcelInfo(excel, filePath);
        // The result always has exactly one sheet, named Sheet1, with id "1".
        DzExcel.DzSheet sheet = excel.onSheet("Sheet1", "1");
        fillSheet(sheet, data);

        List<DzExcel.DzSheet> sheets = new ArrayList<>();
        sheets.add(sheet);
        excel.listSheets = sheets;

        excel.endLoad(false);

        // The built workbook is discarded, and null is returned, when the external files directory
        // for the configured app path is unavailable; otherwise a Data subdirectory under it is
        // created before the workbook is returned.
        String path = ResourceStrings.getString(StringIds.DzCommon_app_path);
        File basePath = DzApplication.getInstance().getExternalFilesDir(path);
        if (basePath == null) {
            return null;
        }

        String dataPath = FileUtils.withTrailingSlash(basePath.getAbsolutePath());

        String dirName = "Data";
        String saveFilePath = FileUtils.withTrailingSlash(dataPath + dirName);
        FileUtils.makeDirs(saveFilePath);

        return excel;
    }

    public DzExcel loadExcel(String fullPath) {
        String text = FileUtils.readText(fullPath);
        if (StringUtils.isEmpty(text))
            return null;

        NetDataConfig info = NetDataConfig.parse(text);
        if (info == null)
            return null;

        String url = info.getUrl();
        // Only URLs that begin with "http" pass, and that prefix already covers "https".
        if (!StringUtils.startsWithText(url, "http") && !StringUtils.startsWithText(url, "https"))
            return null;

        // The fetch runs on a new thread, but this thread waits on the latch until it finishes, so
        // loadExcel stays synchronous for its caller; each connect or read step is bounded by the
        // 3000 ms timeouts.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        String[] result = new String[1];
        new Thread(() -> fetchToArray(result, url, countDownLatch)).start();
        try {
            // If the wait is interrupted, result[0] may still be null; the rows then come out null
            // and createExcel returns null.
            countDownLatch.await();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Object[] rows = extractJsonRows(result[0], info.getPath());

        return createExcel(fullPath, rows);
    }

}
