/*
 * Turns a third comic site's pages into app records; a chapter's image list arrives as
 * Base64-encoded, AES-encrypted text. Search, detail and chapter list read configured selectors,
 * falling back to fixed positional ones when the author text lacks "作者". parseImages pulls the
 * encoded text out with the source's image pattern, and decodeAndDecrypt tries each key until one
 * succeeds. The img_type value then picks the path: an explicit URL list, or URLs built from
 * domain, folder and page numbers. The two key arrays are shared by these steps.
 */
package com.welbeno.browser.source;

import android.net.Uri;
import android.util.Base64;

import com.blankj.utilcode.util.LogUtils;
import com.welbeno.browser.database.Chapter;
import com.welbeno.browser.database.ChapterImage;
import com.welbeno.browser.database.Comic;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.parser.UrlFilter;
import com.welbeno.browser.soup.Node;
import com.welbeno.browser.utils.DecryptionUtils;
import com.welbeno.browser.utils.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CoCo extends  BaseParse{

    /**
     * Keys tried in order for the chapter data and for the page total.
     */
    String[] decryptKey1Arr = new String[]{
            "DECRYPT_KEY_1A_PLACEHOLDER",
            "DECRYPT_KEY_1B_PLACEHOLDER"
    };

    /**
     * Keys for the image folder path.
     */
    String[] decryptKey2Arr = new String[]{
            "DECRYPT_KEY_2_PLACEHOLDER"
    };

    public CoCo(Source source){
        this.init(source);
    }

    @Override
    public String getSearchUrl(String key, int page) {

        String url = "";
        // Only page 1 gets a URL; later pages return an empty string. A non-empty charset setting
        // makes the key GB2312-encoded, and a failed encoding clears it.
        if (page == 1){
            String searchUrl = mSource.getBaseUrl() + mSource.getSearchUrl();
            String charSet = mSource.getCharSet();
            if (charSet != null && !charSet.isEmpty()){
                try {
                    key = URLEncoder.encode(key, "GB2312");
                }
                catch (Exception e){
                    key = "";
                }
            }

            url = StringUtils.format(searchUrl, key);
        }

        return url;
    }

    /**
     * 解析搜索结果
     */
    @Override
    public List<Comic> parseSearch(String html){

        try {
            Node node = new Node(html);
            //搜索项列表
            String parseList = mSource.getSearchInfoList();
            if (StringUtils.isEmpty(parseList)){
                return null;
            }

            List<Node> it = node.list(parseList);
            if (it.isEmpty())
                return null;

            List<Comic> list = new ArrayList<>();
            for (Node n : it){
                String cId = n.href(mSource.getSearchInfoCid());
                String name = n.text(mSource.getSearchInfoName());
                // Covers are read from data-original, not src.
                String cover = n.attr(mSource.getSearchInfoCover(),"data-original");
                String author = n.text(mSource.getSearchInfoAuthor());
                String update = n.text(mSource.getSearchInfoUpdateChapter());
                String path = n.attr(mSource.getSearchInfoComicPath(),"href");

                // Without the "作者" label, author and latest chapter come from the list items at
                // indices 4 and 2 instead; the labels are then stripped from whichever text was
                // used.
                if(!author.contains("作者")){
                    author = n.text("ul.fed-part-rows li:eq(4)");
                    update = n.text("ul.fed-part-rows li:eq(2)");
                }

                author = author.replace("作者","");
                update = update.replace("最新","");

                list.add(new Comic(mSource.getType(), mSource.getName(), cId, name, cover, author, update, "" , path , ""));
            }

            return list;
        }
        catch (Exception ignored){

            return null;
        }
    }


    /**
     * 拼接Comic的URL
     * @param cId 漫画ID
     */
    @Override
    public String getComicUrl(String cId) {
        return mSource.getBaseUrl() + cId;
    }

    @Override
    public String getChapterUrl(String url) {

        return mSource.getBaseUrl() + url ;
    }

    @Override
    protected void initUrlFilterList() {

        filter.add(new UrlFilter("m.coco.net"));
    }

    /**
     * 解析漫画内容
     */
    @Override
    public Comic parseComic(String html, Comic comic){
        // All six fields are set even when empty, and any exception returns null instead of the
        // comic.
        try {
            Node node = new Node(html);
            String name = node.text(mSource.getParseInfoName());
            String cover = node.attr(mSource.getParseInfoCover(),"data-original");
            String author = node.text(mSource.getParseInfoAuthor());
            String update = node.text(mSource.getParseInfoUpdateChapter());
            String time = node.text(mSource.getParseInfoUpdateTime());
            String intro = node.text(mSource.getParseInfoIntro());

            // This is the same fallback as in search: the items at indices 2, 4 and 3 give author,
            // latest chapter and update time.
            if(!author.contains("作者")){
                author = node.text("dl.fed-deta-info > dd > ul > li:eq(2)");
                update = node.text("dl.fed-deta-info > dd > ul > li:eq(4)");
                time = node.text("dl.fed-deta-info > dd > ul > li:eq(3)");
            }
            author = author.replace("作者","");
            update = update.replace("最新","");
            time = time.replace("更新","");

            comic.setComicName(name);
            comic.setComicAuthor(author);
            comic.setComicCover(cover);
            comic.setComicUpdateChapterName(update);
            comic.setComicUpdateTime(time);
            comic.setComicIntro(intro);

        }
        catch (Exception ignored){
            return null;
        }

        return comic;
    }



    /**
     * 解析章节目录
     * @param chapterHtml 章节目录Html
     * @param comic 章节所属的Comic
     */
    @Override
    public List<Chapter> parseChapter(String chapterHtml, Comic comic){

        // Returns an empty list for no selector or no matches and null for any exception; the
        // chapter id comes from n.hrefWithSplit(2) and the href is kept as the path.
        try {
            List<Chapter> chapterList = new ArrayList<>();
            Node node = new Node(chapterHtml);
            String parseChapterList = mSource.getParseChapterList();

            if (StringUtils.isEmpty(parseChapterList)){
                return chapterList;
            }
            List<Node> it = node.list(parseChapterList);
            if (it.isEmpty())
                return chapterList;

            for (Node n : it){
                String href = n.attr(mSource.getParseChapterPath(),"href");
                String name = n.text(mSource.getParseChapterName());
                String cId = n.hrefWithSplit(2);
                LogUtils.dTag("chapterId===",cId);


                Chapter chapter = new Chapter(comic.getSourceType(),comic.getComicId(), cId, name, href);
                chapterList.add(chapter);
            }

            return chapterList;
        }
        catch (Exception ignored){
            return null;
        }

    }



    /**
     * 解析章节图片
     * @param html 章节Html
     * @param chapter 图片所属的章节
     */
    @Override
    public List<ChapterImage> parseImages(String html, final Chapter chapter){

        List<ChapterImage> list = new LinkedList<>();

        // The source's image-list setting is used here as a regular expression whose first group
        // is the encoded chapter data; a null result leaves the list empty.
        String encodedData = StringUtils.match(
                mSource.getParseImageList(),
                html, 1);


        if (encodedData != null) {

            try {



                String decodeAESJson = decodeAndDecrypt("encodedData", encodedData, decryptKey1Arr);

                //img_type为空时按外站图片处理
                String imgType = StringUtils.match( "img_type:\"(.*?)\"", decodeAESJson, 1);
                LogUtils.dTag("coco====", imgType);

                // Only an img_type that is present and empty takes the external path; a null
                // result, meaning no img_type was found, goes to the internal path.
                if (imgType != null && imgType.isEmpty()) {
                    return processPagesFromExternal(decodeAESJson, chapter);

                } else {
                    return processPagesFromInternal(decodeAESJson, chapter);
                }
            }
            catch (Exception ex){
                // A failure in either path, such as a page number that does not parse, is printed
                // and leaves the empty list.
                ex.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Decodes the Base64 text to a string, then tries each key in array order; the first
     * decryption that does not throw wins. If all keys fail, or the array is empty, the result is
     * "". Invalid Base64 throws IllegalArgumentException to the caller.
     */
    private String decodeAndDecrypt(String fieldName, String encodedData, String[] decryptKeyArray){

        String decoded = new String(Base64.decode(encodedData , Base64.NO_WRAP));

        //依次尝试每个密钥
        for(int i = 0; i < decryptKeyArray.length; i++){
            try {
                return DecryptionUtils.decryptAES(decoded, decryptKeyArray[i]);
            }
            catch (Exception ignore){
            }

        }

        return "";
    }

    private List<ChapterImage> processPagesFromExternal(String decodeAESJson, final Chapter chapter){

        List<ChapterImage> list = new LinkedList<>();

        // The URL list is itself Base64 text whose entries are joined by the literal |SEPARATER|:
        // a|SEPARATER|b gives two pages, at indices 0 and 1, each with count 2.
        String encodedImgList = StringUtils.match( "urls__direct:\"(.+?)\"", decodeAESJson , 1);
        String decodedImgList = new String(Base64.decode(encodedImgList , Base64.NO_WRAP));

        String[] imgArr = decodedImgList.split("\\|SEPARATER\\|");
        int pageCount = imgArr.length;
        for(int i = 0; i < pageCount; i++){
            String url = imgArr[i];

            LogUtils.dTag("coco====",url);
            list.add(new ChapterImage(0L, i, pageCount, url, chapter.getChapterPath(), chapter.getChapterName()));

        }

        return list;
    }

    private List<ChapterImage> processPagesFromInternal(String decodeAESJson, final Chapter chapter){
        List<ChapterImage> list = new LinkedList<>();

        // The domain, first page number and two encrypted codes come from the decrypted text.
        // enc_code2 decrypted with the second keys gives the folder, and enc_code1 decrypted with
        // the first keys gives the page total as a decimal string.
        String domain = StringUtils.match( "domain:\"(.+?)\"", decodeAESJson , 1);
        int startIndex = Integer.parseInt(StringUtils.match( "startimg:([0-9]+?),", decodeAESJson , 1));
        String encryptedCode = StringUtils.match( "enc_code2:\"(.+?)\"", decodeAESJson , 1);

        String folder = decodeAndDecrypt("encodedRelativePath", encryptedCode, decryptKey2Arr);
        encryptedCode = StringUtils.match( "enc_code1:\"(.+?)\"", decodeAESJson , 1);
        int pageCount = Integer.parseInt(decodeAndDecrypt("encodedTotalPages", encryptedCode, decryptKey1Arr));

        // Pages run from startimg to the total inclusive, named with four zero-padded digits:
        // startimg 1 and total 3 give 0001.jpg to 0003.jpg at indices 0 to 2, each with count 3.
        // No slash is added after the folder, so the folder text supplies it.
        for(int i = startIndex; i <= pageCount; i++){
            String imageName = StringUtils.format("%04d.jpg", i);
            String url = "https://" + domain + "/comic/" + encodeUri(folder) + imageName;

            LogUtils.dTag("coco====",url);
            list.add(new ChapterImage(0L, i - 1, pageCount, url, chapter.getChapterPath(), chapter.getChapterName()));

        }

        return list;
    }

    private String encodeUri(String str){

        // Characters in the allowed list, including / and %, stay as they are, so path separators
        // and existing escapes survive; other characters are percent-encoded, so a space becomes
        // %20.
        return Uri.encode(str, "@#&=*+-_.,:!?()/~'%");
    }
}
