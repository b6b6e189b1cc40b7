/*
 * Scans a firmware feed for the entry whose name matches the connected product's part number, then
 * downloads that entry's file into the upgrade folder unless the file is already there. readFeed
 * remembers the latest start tag so each text event can be matched to its element. When it reaches
 * the matching url, it hands off to downloadUpgradeFile and stops parsing. The static flags are
 * shared by all instances and reset at each readFeed call.
 */
package com.example.morenoe.msdviewmobile.interfaces;

import com.example.morenoe.msdviewmobile.data.RetrieveFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseXMLContent {
    private static final String TAG_FIRM = "firmware";
    private static final String TAG_NAME = "name";
    private static final String TAG_LEVEL = "level";
    private static final String TAG_URL = "url";
    private static final String TAG_VERSION = "version";
    /**
     * Set when the name text matches the part number; version and url texts are accepted only
     * while it is set.
     */
    private static boolean productUpgradeFound = false;
    private static boolean downloadNewProductUpgradeFile = false;
    public String strVersionCurrent = "";
    public String strVersionBeta = "";
    public String strVersionRelease = "";
    public String urlServer = "";
    public boolean upgradeFileDownloaded = false;

    /**
     * Returns true only when a new file was written. Parse and I/O exceptions are caught and
     * printed here, so a bad feed yields false rather than a throw.
     */
    public boolean readFeed (XmlPullParser parser) throws XmlPullParserException, IOException {

        productUpgradeFound = false;
        downloadNewProductUpgradeFile = false;
        try {
            String text = null;
            String name = null;
            int event = parser.getEventType();
            readLoop:
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        // Clearing name after a handled text keeps later text, such as whitespace
                        // after the closing tag, from being matched to the same element.
                        if (name != null && TAG_FIRM.equals(name)) {
                            name = null;
                        } else if (name != null && TAG_NAME.equals(name)) {
                            name = null;
                            System.out.println("run: name string " + text.trim() + " PN Connected " + UpgradeSeq.GetProductPn() + " check " + text.trim().equals(UpgradeSeq.GetProductPn()));
                            // Comparison uses trimmed text, so a name of " ABC " matches part
                            // number "ABC".
                            if (text.trim().equals(UpgradeSeq.GetProductPn()))
                            {
                                productUpgradeFound = true;
                            }
                        } else if (name != null && TAG_VERSION.equals(name) && productUpgradeFound) {
                            name = null;
                            System.out.println("run: version string " + text.trim());
                            strVersionRelease = text.trim();
                        } else if (name != null && TAG_URL.equals(name) && productUpgradeFound) {
                            System.out.println("run: url string " + text.trim());
                            urlServer = text.trim();
                            // Cleared so the match is not treated as still pending.
                            productUpgradeFound = false;
                            //--update the produtc Upgrade file
                            String strFileName = UpgradeSeq.GetProductPn() + "v" + strVersionRelease + ".ehe";
                            // With part number ABC and version 1.2 this requests ABCv1.2.ehe.
                            downloadNewProductUpgradeFile = downloadUpgradeFile(urlServer, strFileName);
                            // stop parsing once the matching product's file has been handled
                            break readLoop;
                        }
                        break;
                }

                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return(downloadNewProductUpgradeFile);
    }


    /**
     * Resets upgradeFileDownloaded on entry and reports the result through it as well as the
     * return value.
     */
    private boolean downloadUpgradeFile (String strUrl, String strPathFileName) {
        System.out.println("downloadUpgradeFile");
        upgradeFileDownloaded = false;
        try {
            File root = new File (RetrieveFile.directoryPath + "/MSDView/upgrade/");
            if (!root.exists())
            {
                System.out.println("downloadUpgradeFile !exists");
                root.mkdirs();
            }
            URL url = new URL(strUrl);

            File file = new File(root, strPathFileName);

            // Canonical paths resolve "..", so a name like ../x.ehe lands outside root and is
            // refused. The appended separator stops a sibling folder such as upgradeX from passing
            // the prefix test.
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                System.out.println("downloadUpgradeFile invalid file name: " + strPathFileName);
                return false;
            }

            // An existing file counts as already downloaded, so nothing is fetched and readFeed
            // returns false.
            if (file.exists()) {
                return false;
            }
            /*
             * Define InputStreams to read from the URLConnection.
             */
            long startTime = System.currentTimeMillis();

            System.out.println("DownloadManager download begining");
            System.out.println("DownloadManager download url:" + url);
            System.out.println("DownloadManager downloaded file name:" + strPathFileName);

            URLConnection ucon = url.openConnection();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            /*
             * Read bytes to the Buffer until there is nothing more to read(-1).
             */
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int current = 0;
            StringBuffer baf = new StringBuffer();
            // The whole body is buffered in memory before the file is created, so a read error
            // leaves no partial file.
            while ((current = bis.read()) != -1) {
                buffer.write((byte) current);
                baf.append((byte) current);
            }

            //only when we reach this status it means the file is ready
            System.out.println("downloadUpgradeFile end");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer.toByteArray());
            fos.flush();
            fos.close();
            upgradeFileDownloaded = true;

            // Elapsed time is integer seconds, so 1999 ms prints as 1 sec.
            System.out.println("DownloadManager download ready in"
                    + ((System.currentTimeMillis() - startTime) / 1000)
                    + " sec");

        } catch (IOException e) {
            // A malformed URL also lands here, since MalformedURLException is an IOException; the
            // result stays false.
            System.out.println("DownloadManager Error: " + e);
        }
        System.out.println("DownloadManager ends: " + upgradeFileDownloaded);
        return (upgradeFileDownloaded);
    }
}
