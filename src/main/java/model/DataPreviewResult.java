package model;

/**
 * The data file and sheet chosen in a data preview.
 */
public class DataPreviewResult {

    private final String filePath;
    /** 1-based sheet number, as DzExcel.getSheet takes it. */
    private final String sheetName;

    public DataPreviewResult(String filePath, String sheetName) {
        this.filePath = filePath;
        this.sheetName = sheetName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSheetName() {
        return sheetName;
    }

    @Override
    public String toString() {
        return filePath + "|" + sheetName;
    }
}
