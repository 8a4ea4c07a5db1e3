/*
 * Loads a cloud store folder where the Labels.bin list and the files on disk disagree, and checks
 * the list that results. Shelf exists only as a file, Aisle only as a list entry with a cloud
 * version, and Gone only as a list entry. The assertions check which names remain, in what order,
 * and the path and cloud flag of each.
 */
package com.syrovia.cloud.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.AppConfig;

/**
 * A store's list (Labels.bin) as its folder is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelsManagerTest {

    @Test
    public void theListKeepsCloudLabelsNotYetDownloadedAndDropsLabelsWhoseFileIsGone() {
        // Each user's cloud labels live in a subfolder of cloudLabelPath, here one named u1.
        String dir = AppConfig.cloudLabelPath + "u1/";
        FileUtils.makeDirs(dir);
        LabelControl label = LabelControl.create(null, new LabelParams(false));
        label.setLabelName("Shelf");
        // Shelf is on disk but not in Labels.bin, so it can only be listed by scanning the folder.
        assertTrue(label.saveToFile(dir + "Shelf.wdfx", false));
        // Aisle has a cloud version and is not downloaded yet; the file of Gone was deleted.
        FileUtils.writeText(dir + "Labels.bin", "{\"fileVersion\":\"1.3\",\"items\":["
                + "{\"fileName\":\"T7.wdfx\",\"labelName\":\"Aisle\",\"labelVersion\":\"3\"},"
                + "{\"fileName\":\"Gone.wdfx\",\"labelName\":\"Gone\"}]}");

        LabelsManager.sCloudLabels.loadLabelInfos(dir);

        List<String> names = new ArrayList<>();
        // Every entry's full path is the folder plus its fileName, and every entry in this store
        // counts as a cloud label.
        for (LabelsManager.LabelInfo li : LabelsManager.sCloudLabels.getLabels()) {
            names.add(li.labelName);
            assertEquals(dir + li.fileName, li.getFileName());
            assertTrue(li.isCloud());
        }
        // Aisle stays although T7.wdfx is absent, Gone is dropped, Shelf is added from the folder,
        // and Aisle comes before Shelf.
        assertEquals(Arrays.asList("Aisle", "Shelf"), names);
    }
}
