/*
 * Looks up Android resources by name and builds display strings from templates. Ids come from
 * reflection over the generated R classes, with -1 meaning not found. getString sends a plain name
 * through the string table and text holding '{' or '[' straight to the template engine. That
 * engine fills {…} placeholders from a list, a map or the app's domain settings, then expands
 * [type:name] tags into nested lookups or dates. The class also extracts zip archives, reporting
 * 0–100 progress to an OnUpdateListener, and deletes a database's files.
 */
package com.quanefen.sight.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.dto.common.ApiException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * リソース処理共通クラス
 */
public class ResourceUtil {
    // リソースタイプ
    public static final String TYPE_STYLE = "style";
    /**
     * These are the only type strings getResource's switch accepts; any other value ends at -1.
     */
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_DRAWABLE = "drawable";
    public static final String TYPE_ATTR = "attr";
    public static final String TYPE_RAW = "raw";

    /**
     * リソースIDを取得
     *
     * @param type リソースタイプ
     * @param name リソース名
     * @return リソースID
     */
    public static int getResource(String type, String name) {
        // Reflection reads the public static int field of the matching R inner class. A missing
        // name throws NoSuchFieldException, which is logged and becomes -1.
        try {
            switch (type) {
                // 文字列リソース
                case TYPE_STRING:
                    return R.string.class.getField(name).getInt(null);

                // 色リソース
                case TYPE_COLOR:
                    return R.color.class.getField(name).getInt(null);

                // スタイルリソース
                case TYPE_STYLE:
                    return R.style.class.getField(name).getInt(null);

                // ドローアブルリソース
                case TYPE_DRAWABLE:
                    return R.drawable.class.getField(name).getInt(null);

                // 属性リソース
                case TYPE_ATTR:
                    return R.attr.class.getField(name).getInt(null);

                // ファイルリソース
                case TYPE_RAW:
                    return R.raw.class.getField(name).getInt(null);

                // Unknown types also fall through to -1, but without a log line.
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("ResourceUtil", "指定リソースが存在しない。type: " + type + ", name: " + name);
        }
        // -1 is the shared not-found value that every caller in this class checks before using the
        // id.
        return -1;
    }

    /**
     * 現在のテーマからスタイルリソースを取得
     *
     * @param context コンテキスト
     * @param name    リソース名
     * @return リソースID
     */
    public static int getAttribute(Context context, String name) {
        // Passing -1 as the fallback means a missing attribute name and an unresolvable attribute
        // both give -1.
        int alias = getResource(TYPE_ATTR, name);
        return alias != -1 ? getAttribute(context, alias, -1) : -1;
    }

    /**
     * 指定されたスタイルIDを現在のテーマから取得
     *
     * @param context  コンテキスト
     * @param styleId1 スタイルID1
     * @param styleId2 スタイルID2(取得できなかった場合の取得リソース)
     * @return 指定リソース
     */
    public static int getAttribute(Context context, int styleId1, int styleId2) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed to the final value. resourceId is what
        // comes back, and the fallback is used only when the theme lacks the attribute.
        if (context.getTheme().resolveAttribute(styleId1, typedValue, true)) {
            return typedValue.resourceId;
        }
        return styleId2;
    }

    /**
     * ドローアブル取得
     *
     * @param context コンテキスト
     * @param name    リソース名
     * @return ドローアブル
     */
    public static Drawable getDrawable(Context context, String name) {
        int resId = getResource(TYPE_DRAWABLE, name);
        // Returns null instead of throwing when the name is not a drawable resource.
        return resId != -1 ? ContextCompat.getDrawable(context, resId) : null;
    }

    /**
     * 指定されたリソースIDの文字列を取得(変数を挿入)
     *
     * @param context   コンテキスト
     * @param targetStr ターゲット文字列
     * @param paramList パラメータ文字列
     * @return 変数を挿入した結果
     */
    public static String getString(Context context, String targetStr, List<String> paramList) {
        // Each overload funnels into the six-argument getString, passing null for whatever it does
        // not take.
        return getString(context, targetStr, paramList, null, null, null);
    }

    /**
     * 指定されたリソースIDの文字列を取得(日時&変数を挿入)
     *
     * @param context   コンテキスト
     * @param targetStr ターゲット文字列
     * @param paramList パラメータ文字列
     * @return 変数を挿入した結果
     */
    public static String getString(Context context, String targetStr, List<String> paramList, List<Long> dateList) {
        // No time zone is passed, so any date tags are formatted in the default zone.
        return getString(context, targetStr, paramList, null, dateList, null);
    }

    /**
     * 指定されたリソースIDの文字列を取得(日時&変数を挿入)
     *
     * @param context   コンテキスト
     * @param targetStr ターゲット文字列
     * @param paramMap  パラメータ変数
     * @return 変数を挿入した結果
     */
    public static String getMappedString(Context context, String targetStr, Map<String, String> paramMap) {
        return getString(context, targetStr, null, paramMap, null, null);
    }

    /**
     * 指定された文字列を取得(変数の単一加工方式)
     *
     * @param context   コンテキスト
     * @param targetStr ターゲット文字列
     * @param paramList パラメータ配列
     * @param dateList  日付配列
     * @param timeZone  タイムゾーン
     * @return 変数を挿入した結果
     */
    public static String getString(Context context, String targetStr, List<String> paramList, List<Long> dateList, TimeZone timeZone) {
        return getString(context, targetStr, paramList, null, dateList, timeZone);
    }

    /**
     * 指定された文字列を取得(変数の単一加工方式)
     *
     * @param context   コンテキスト
     * @param targetStr ターゲット文字列
     * @param paramMap  パラメータ変数
     * @return 変数を挿入した結果
     */
    public static String getMappedString(Context context, String targetStr, Map<String, String> paramMap, List<Long> dateList, TimeZone timeZone) {
        // Names and dates can be combined here, with the zone applied to every date tag.
        return getString(context, targetStr, null, paramMap, dateList, timeZone);
    }

    /**
     * 指定された文字列を取得(変数の単一加工方式)
     *
     * @param context   コンテキスト
     * @param targetStr ターゲット文字列
     * @param paramList パラメータ文字列
     * @param paramMap  パラメータ変数
     * @param dateList  日付配列
     * @param timeZone  タイムゾーン
     * @return 変数を挿入した結果
     */
    public static String getString(Context context, String targetStr, List<String> paramList, Map<String, String> paramMap, List<Long> dateList, TimeZone timeZone) {
        // データ抽出種別を取得
        return !targetStr.contains("{") && !targetStr.contains("[")
                ? getResString(context, targetStr, paramList, paramMap, dateList, timeZone)
                : getRawString(context, targetStr, paramList, paramMap, dateList, timeZone);
    }

    /**
     * 変数加工を行った文字列を取得
     *
     * @param context   コンテキスト
     * @param targetStr ターゲット文字列
     * @param paramList パラメータ配列
     * @param paramMap  パラメータ変数
     * @param dateList  日付配列
     * @param timeZone  タイムゾーン
     * @return 変数加工 or 文字列加工を行った文字列
     */
    private static String getRawString(Context context, String targetStr, List<String> paramList, Map<String, String> paramMap, List<Long> dateList, TimeZone timeZone) {
        // Braces are filled first, so a [..] tag that arrives inside a substituted value is still
        // expanded by the second pass.
        String template = insertVars(context, targetStr, paramList, paramMap);
        return insertStrs(context, template, paramList, paramMap, dateList, timeZone);
    }

    /**
     * 文字列加工
     *
     * @param context   コンテキスト
     * @param targetStr ターゲット文字列
     * @param paramList パラメータ配列
     * @param paramMap  パラメータ変数
     * @param dateList  日付配列
     * @param timeZone  タイムゾーン
     * @return 文字列加工した結果
     */
    private static String insertStrs(Context context, String targetStr, List<String> paramList, Map<String, String> paramMap, List<Long> dateList, TimeZone timeZone) {
        String template = targetStr;
        int offsetIndex = 0;
        int dateCount = 0;
        // The loop runs while a '[' and a ']' both appear at or after offsetIndex. A successful
        // substitution leaves offsetIndex unchanged, so spliced-in text is scanned again. A tag
        // without exactly one ':' moves offsetIndex past itself and stays literal.
        while (template.indexOf("[", offsetIndex) != -1 && template.indexOf("]", offsetIndex) != -1) {
            int openIndex = template.indexOf("[", offsetIndex);
            int closeIndex = template.indexOf("]", openIndex);
            String[] params = template.substring(openIndex + 1, closeIndex).split(":");
            if (params.length == 2) {
                // ラベルを取得
                String labelText = getString(context, params[0].toUpperCase() + "_" + params[1], paramList, paramMap, dateList, timeZone);
                // 日付データを取得
                if (params[0].equals("date") && dateList != null && dateCount < dateList.size()) {
                    // For date tags, while dates remain, the resolved label serves as a
                    // SimpleDateFormat pattern. Each tag takes the next dateList entry in order;
                    // once the list runs out, the label text is inserted as is.
                    SimpleDateFormat format = new SimpleDateFormat(labelText, Locale.getDefault());
                    // タイムゾーンを設定
                    if (timeZone != null) {
                        format.setTimeZone(timeZone);
                    }
                    // Entries are epoch milliseconds, as Date(long) expects.
                    labelText = format.format(new Date(dateList.get(dateCount)));
                    ++dateCount;
                }
                String preText = template.substring(0, openIndex);
                // Guards the case where the tag closes the string, which would otherwise substring
                // past the end.
                String nextText = closeIndex < template.length() - 1 ? template.substring(closeIndex + 1) : "";
                template = preText + labelText + nextText;
            } else {
                // Skipping past this bracket stops the same malformed tag from being matched again
                // on the next pass.
                offsetIndex = closeIndex + 1;
            }
        }
        return template;
    }

    /**
     * 変数加工
     *
     * @param context   コンテキスト
     * @param targetStr ターゲット文字列
     * @param paramList パラメータ配列
     * @param paramMap  パラメータ変数
     * @return 変数加工した結果
     */
    private static String insertVars(Context context, String targetStr, List<String> paramList, Map<String, String> paramMap) {
        // The first '{' and first '}' are found independently. Each pass replaces one placeholder
        // and then rescans from the start, so substituted text containing braces is expanded too.
        int openIndex = targetStr.indexOf("{");
        int closeIndex = targetStr.indexOf("}");
        String template = targetStr;
        int i = 0;
        while (openIndex != -1 && closeIndex != -1) {
            String param = template.substring(openIndex + 1, closeIndex);
            String preText = template.substring(0, openIndex);
            String nextText = closeIndex < template.length() - 1 ? template.substring(closeIndex + 1) : "";
            // ドメイン
            if (param.contains("domains")) {
                String[] paramSet = param.split("\\.");
                // 指定されたドメインを返す
                if (paramSet.length == 2 && SightApplication.getInstance().getDomain() != null) {
                    switch (paramSet[1]) {
                        // lodestone
                        case "lodestone":
                            // This domain value is itself a template. It is run through insertVars
                            // with one positional argument, taken from a localized string
                            // resource.
                            template = preText + insertVars(context, SightApplication.getInstance().getDomain().lodestone, Collections.singletonList(context.getString(R.string.LANG_lodestone)), null) + nextText;
                            break;
                        // app_web
                        case "appWeb":
                            template = preText + SightApplication.getInstance().getDomain().appWeb + nextText;
                            break;
                        // cdn1
                        case "cdn1":
                            template = preText + SightApplication.getInstance().getDomain().cdn1 + nextText;
                            break;
                        // cdn2
                        case "cdn2":
                            template = preText + SightApplication.getInstance().getDomain().cdn2 + nextText;
                            break;
                        default:
                            // An unrecognised domain key removes the placeholder without leaving
                            // any text behind.
                            template = preText + nextText;
                            break;
                    }
                } else {
                    template = preText + nextText;
                }
            }
            // パラメータ文字列
            else if (paramList != null && i < paramList.size()) {
                // Positional parameters fill placeholders in order of appearance, whatever name is
                // inside the braces. The map is consulted by name only after the list is used up.
                // Example: {a}{b} with list ["x"] and map b→y gives "xy".
                template = preText + paramList.get(i) + nextText;
                ++i;
            }
            // パラメータマップ
            else if (paramMap != null && paramMap.get(param) != null) {
                template = preText + paramMap.get(param) + nextText;
            } else {
                // A placeholder with no value is removed rather than left in the text.
                template = preText + nextText;
            }
            // Indices are recomputed on the rebuilt string because the substitution shifted every
            // later position.
            openIndex = template.indexOf("{");
            closeIndex = template.indexOf("}");
        }
        return template;
    }

    /**
     * 指定されたリソースIDの文字列を取得(変数の単一加工方式)
     *
     * @param context   コンテキスト
     * @param resId     リソースID
     * @param paramList パラメータ文字列
     * @param paramMap  パラメータ変数
     * @param dateList  日付配列
     * @param timeZone  タイムゾーン
     * @return 変数加工した結果
     */
    private static String getResString(Context context, String resId, List<String> paramList, Map<String, String> paramMap, List<Long> dateList, TimeZone timeZone) {
        // An unknown name gives an empty string. A found string goes through the full template
        // pass, so resource text may contain placeholders and tags.
        int alias = getResource(TYPE_STRING, resId);
        return alias != -1 ? getRawString(context, context.getString(alias), paramList, paramMap, dateList, timeZone) : "";
    }

    /**
     * 任意のパラメータ変数と、任意のパターンが一致しているかを確認
     *
     * @param targetStr  ターゲット文字列
     * @param patternStr パターン文字列
     * @return 任意パターンと値が一致しているか
     */
    public static boolean matches(String targetStr, String patternStr) {
        // 変数部分を任意文字列のパターンに置換
        while (patternStr.contains("{")) {
            int openIndex = patternStr.indexOf("{");
            int closeIndex = patternStr.indexOf("}");
            // 変数が存在した場合
            if (openIndex != -1 && closeIndex != -1) {
                String preText = patternStr.substring(0, openIndex);
                String nextText = closeIndex < patternStr.length() - 1 ? patternStr.substring(closeIndex + 1) : "";
                // Each {…} becomes .* and the rest is used as a regular expression, so any regex
                // metacharacters keep their meaning. The whole target must match. Example: "Hello
                // {0}!" matches "Hello world!".
                patternStr = preText + ".*" + nextText;
            }
        }

        return Pattern.compile(patternStr).matcher(targetStr).matches();
    }

    /**
     * zipファイルを解凍(パスワード無)
     *
     * @param file           zipファイル
     * @param directory      dataディレクトリ
     * @param updateListener 進捗通知リスナ
     * @throws ApiException ファイル破損例外
     */
    public static void unzip(File file, File directory, OnUpdateListener updateListener) throws ApiException {
        try {
            // ディレクトリが作成出来ない場合
            if (!directory.exists() && !directory.mkdirs()) {
                // Every failure in this method surfaces as the same APP_ERROR_FILE_BROKEN
                // ApiException, because the outer catch rewraps whatever is thrown inside.
                throw new ApiException(DataStorage.getInstance().getAppDefineError("APP_ERROR_FILE_BROKEN"));
            }

            // ファイルを走査し、サイズを取得
            int totalSize = 0;
            // A first pass over the central directory sums the uncompressed entry sizes, which
            // become the byte-based progress denominator.
            ZipFile zipFile = new ZipFile(file);
            Enumeration<?> enu = zipFile.entries();
            while (enu.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enu.nextElement();
                totalSize += zipEntry.getSize();
            }

            // 解凍処理
            FileInputStream in = new FileInputStream(file);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(in));
            ZipEntry ze;
            int size;
            byte[] buffer = new byte[1024];
            int current = 0;
            while ((ze = zis.getNextEntry()) != null) {
                // 展開先がディレクトリ外となる場合
                if (!isInsideDirectory(directory, ze.getName())) {
                    throw new ApiException(DataStorage.getInstance().getAppDefineError("APP_ERROR_FILE_BROKEN"));
                }
                // ファイルの場合
                if (!ze.isDirectory()) {
                    FileOutputStream fout = new FileOutputStream(directory.getAbsolutePath() + "/" + ze.getName());
                    BufferedOutputStream bufferOut = new BufferedOutputStream(fout);
                    // Reads the current entry's data in 1 KB chunks until the stream reports end
                    // of entry.
                    while ((size = zis.read(buffer)) > 0) {
                        // ファイルを書き込み
                        bufferOut.write(buffer, 0, size);
                        current += size;

                        // 進捗を取得
                        if (updateListener != null) {
                            // Progress is bytes written so far over the summed sizes, scaled to
                            // 0–100. Example: 512 of 2048 bytes reports 25.
                            updateListener.onUpdateProgress((int) (current / (double) totalSize * 100));
                        }
                    }
                    bufferOut.close();
                    fout.close();
                }
                // ディレクトリの場合
                else {
                    // ディレクトリが作られていない場合作成
                    File zipData = new File(directory.getAbsolutePath() + "/" + ze.getName());
                    // Creates the directory entry, including any missing parents, only if it is
                    // not already a directory.
                    if (!zipData.isDirectory()) {
                        zipData.mkdirs();
                    }
                }
                // Closing the entry positions the stream at the next entry for getNextEntry.
                zis.closeEntry();
            }
            zis.close();
        } catch (Exception e) {
            throw new ApiException(DataStorage.getInstance().getAppDefineError("APP_ERROR_FILE_BROKEN"));
        }
    }

    /**
     * zipファイルを解凍(パスワード有)
     *
     * @param file           zipファイル
     * @param directory      dataディレクトリ
     * @param updateListener 進捗通知リスナ
     * @throws ApiException ファイル破損例外
     */
    public static void unzipWithPassword(File file, File directory, OnUpdateListener updateListener) throws ApiException {
        try {
            // ディレクトリが作成出来ない場合
            if (!directory.exists() && !directory.mkdirs()) {
                throw new ApiException(DataStorage.getInstance().getAppDefineError("APP_ERROR_FILE_BROKEN"));
            }

            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(file);
            if (!zipFile.isValidZipFile()) {
                throw new ApiException(DataStorage.getInstance().getAppDefineError("APP_ERROR_FILE_BROKEN"));
            }
            // 解凍処理
            if (zipFile.isEncrypted()) {
                // The password is read from the resource.file.password configuration property and
                // set only when the archive reports encryption.
                zipFile.setPassword(ConfigUtil.getProperty("resource.file.password"));
            }

            // The headers list every entry in the archive; its size is the denominator for the
            // file-count progress.
            List<?> fileHeaderList = zipFile.getFileHeaders();

            // 全てのファイル数を取得
            int size = fileHeaderList.size();

            int decompressionFile = 0;
            // Progress here counts files, not bytes. Example: with four headers the listener
            // receives 25, 50, 75 and 100.
            decompress(directory, updateListener, size, decompressionFile, zipFile, fileHeaderList);
        } catch (Exception e) {
            throw new ApiException(DataStorage.getInstance().getAppDefineError("APP_ERROR_FILE_BROKEN"));
        }
    }

    /**
     * 解凍処理
     *
     * @param directory       dataディレクトリ
     * @param updateListener  進捗通知リスナ
     * @param size            ファイル数
     * @param decompressed    解凍済みファイル数
     * @param zipFile         zipファイル
     * @param fileHeaderList  fileHeaderList
     * @throws ZipException 解凍時の例外
     */
    private static void decompress(File directory,
                                   OnUpdateListener updateListener,
                                   int size,
                                   int decompressed,
                                   net.lingala.zip4j.core.ZipFile zipFile,
                                   List<?> fileHeaderList)
            throws ZipException {
        for (int i = 0; i < size; i++) {
            FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);

            // 展開先がディレクトリ外となる場合
            if (!isInsideDirectory(directory, fileHeader.getFileName())) {
                // This is the same canonical-path check as in unzip. The ZipException propagates
                // to unzipWithPassword's catch and becomes the file-broken ApiException.
                throw new ZipException("invalid entry name: " + fileHeader.getFileName());
            }

            // zip4j extracts one named entry into the directory; a failure stops the loop and
            // leaves earlier files in place.
            zipFile.extractFile(fileHeader.getFileName(), directory.getAbsolutePath());

            // 進捗を取得
            decompressed++;
            if (updateListener != null) {
                // Integer division truncates. Example: three files report 33, 66 and 100.
                updateListener.onUpdateProgress(decompressed * 100 / size);
            }
        }
    }

    /**
     * エントリの展開先が指定ディレクトリ内に収まるかを確認
     *
     * @param directory 展開先ディレクトリ
     * @param name      エントリ名
     * @return ディレクトリ内に収まるか
     */
    private static boolean isInsideDirectory(File directory, String name) {
        try {
            String base = directory.getCanonicalPath();
            String target = new File(directory, name).getCanonicalPath();
            // Canonical paths resolve .. segments and symbolic links. The separator suffix stops a
            // sibling such as data2 from passing as being inside data.
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    /**
     * キャッシュをクリアする
     *
     * @param context コンテキスト
     * @param dbName  データベース名
     */
    public static void deleteCache(Context context, String dbName) {
        try {
            // The database is closed through Transaction before its file path is deleted. Any
            // exception is only logged, so callers get no signal of failure.
            new Transaction<>().close(context, dbName);
            delete(context.getDatabasePath(dbName));
        } catch (Exception e) {
            Log.e("ResourceUtil", "Failed to delete cache");
        }
    }

    /**
     * 削除処理
     *
     * @param dir ディレクトリ
     * @return 削除実行の可否
     */
    private static boolean delete(File dir) {
        // ディレクトリの場合
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // Deletion is depth-first, because a directory can only be removed once empty. The
                // first child that fails stops the walk and leaves the remaining entries in place.
                boolean success = delete(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        }
        // ファイルの場合
        else if (dir != null && dir.isFile()) {
            return dir.delete();
        }
        // それ以外は削除しない
        else {
            // A null reference or a path that does not exist returns false without touching
            // anything.
            return false;
        }
    }

    /**
     * バイトをMBに変換する
     *
     * @param byte_size バイトサイズ
     * @return バイトからMBに変換した値
     */
    public static String convertToMB(int byte_size) {
        // Example: 1,572,864 bytes is 1.5 MB.
        double mb_size = byte_size / 1024.0 / 1024;

        //小数点第2位までに切り上げる
        DecimalFormat decimalformat = new DecimalFormat("#.##");
        // CEILING turns 1.001 into 1.01, and the # pattern drops trailing zeros, so 2.0 prints as
        // 2.
        decimalformat.setRoundingMode(RoundingMode.CEILING);
        return decimalformat.format(mb_size);
    }

    /**
     * フォントアイコン文字列を取得
     *
     * @param targetStr 対象文字列
     * @return フォントアイコン文字列
     */
    public static String getFontIcon(String targetStr) {
        // The argument is read as a hexadecimal code point, wrapped in an HTML numeric character
        // reference and decoded to the character it denotes.
        return Html.fromHtml("&#x" + targetStr + ";").toString();
    }

    /**
     * 色を取得
     *
     * @param color 色
     * @return Color
     */
    public static Integer getColor(String color) {
        Integer ret = null;
        try {
            // The decimal int is masked to its low 24 bits and formatted as #RRGGBB, so alpha bits
            // are dropped and the result is opaque. Example: "16711680" becomes #FF0000.
            ret = Color.parseColor(String.format("#%06X", (0xFFFFFF & Integer.parseInt(color))));
        } catch (Exception e) {
            // 色が取得出来ない場合はnullを返す
        }
        // Null signals a missing or non-numeric colour string to the caller.
        return ret;
    }

    /**
     * カレントテーマから色を取得
     *
     * @param context コンテキスト
     * @param name    テーマ名
     * @return Color
     */
    public static Integer getColor(Context context, String name) {
        int resId = getAttribute(context, name);
        // Looks up a theme attribute by name and returns its colour resource. A failed lookup
        // yields a boxed null rather than -1.
        return resId != -1 ? ContextCompat.getColor(context, resId) : null;
    }

    /**
     * リスナ
     */
    public interface OnUpdateListener {
        /**
         * 進捗通知処理(0から100までを通知)
         *
         * @param progress 進捗数
         */
        void onUpdateProgress(int progress);
    }
}
