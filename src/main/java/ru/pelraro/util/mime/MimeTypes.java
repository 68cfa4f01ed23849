/*
 * Maps file names and extensions to MIME type strings using a fixed table built once at class
 * initialization, together with Android's platform MimeTypeMap. getFileExtension reduces a name to
 * an extension, and both name-based lookups share it. getMimeTypeFromFileName asks the platform
 * first and falls back to the table with a lowercased key, while getMimeTypeOrDefault uses the
 * table only for "apk" and otherwise returns the caller's default. getExtensionFromMimeType
 * searches the table backwards from a type to an extension, and a few predicates test type strings
 * by prefix or by exact match. The only state is the static map, which the static block fills and
 * the shown methods only read.
 */
package ru.pelraro.util.mime;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so callers use the class without creating an instance, and final keeps
 * it from being subclassed.
 */
public final class MimeTypes {
    /**
     * Keys are extensions without their leading dot, all lowercase except "pcf.Z". Values are full
     * MIME type strings, many shared by several keys, so the mapping is many-to-one. Reversing it
     * through getExtensionFromMimeType therefore cannot tell which of several keys a caller meant.
     * The shown code assigns the field only in the static block and reads it everywhere else.
     */
    private static Map<String, String> extensionToMime;

    static {
        // The block below puts about 520 entries. A HashMap rounds the requested capacity of 600
        // up to a table of 1024 slots, and with the default load factor of 0.75 it resizes only
        // past 768 entries. The whole fill therefore runs without any rehash.
        extensionToMime = new HashMap<>(600);
        // Entries are grouped by top-level type and listed roughly alphabetically, but the order
        // has no effect on any lookup. A HashMap neither keeps insertion order nor uses it for get
        // or iteration. A repeated put of the same key would silently replace the earlier value.
        extensionToMime.put("ez", "application/andrew-inset");
        extensionToMime.put("anx", "application/annodex");
        extensionToMime.put("atomcat", "application/atomcat+xml");
        extensionToMime.put("atomsrv", "application/atomserv+xml");
        extensionToMime.put("atom", "application/atom+xml");
        extensionToMime.put("lin", "application/bbolin");
        extensionToMime.put("cu", "application/cu-seeme");
        extensionToMime.put("davmount", "application/davmount+xml");
        extensionToMime.put("dcm", "application/dicom");
        extensionToMime.put("tsp", "application/dsptype");
        extensionToMime.put("es", "application/ecmascript");
        extensionToMime.put("hta", "application/hta");
        extensionToMime.put("jar", "application/java-archive");
        extensionToMime.put("js", "application/javascript");
        extensionToMime.put("ser", "application/java-serialized-object");
        extensionToMime.put("class", "application/java-vm");
        extensionToMime.put("json", "application/json");
        extensionToMime.put("m3g", "application/m3g");
        extensionToMime.put("hqx", "application/mac-binhex40");
        extensionToMime.put("nb", "application/mathematica");
        extensionToMime.put("nbp", "application/mathematica");
        extensionToMime.put("mbox", "application/mbox");
        extensionToMime.put("mdb", "application/msaccess");
        // "doc" and "dot" share one value. For "application/msword", getExtensionFromMimeType
        // returns whichever of the two the HashMap iterates first, not necessarily "doc".
        extensionToMime.put("doc", "application/msword");
        extensionToMime.put("dot", "application/msword");
        extensionToMime.put("mxf", "application/mxf");
        // getDefaultBinaryMimeType reads this entry, so its value is what that method returns.
        extensionToMime.put("bin", "application/octet-stream");
        extensionToMime.put("oda", "application/oda");
        extensionToMime.put("ogx", "application/ogg");
        extensionToMime.put("one", "application/onenote");
        extensionToMime.put("onetoc2", "application/onenote");
        extensionToMime.put("onetmp", "application/onenote");
        extensionToMime.put("onepkg", "application/onenote");
        extensionToMime.put("pdf", "application/pdf");
        extensionToMime.put("pgp", "application/pgp-encrypted");
        extensionToMime.put("key", "application/pgp-keys");
        extensionToMime.put("sig", "application/pgp-signature");
        extensionToMime.put("prf", "application/pics-rules");
        extensionToMime.put("ps", "application/postscript");
        extensionToMime.put("ai", "application/postscript");
        extensionToMime.put("eps", "application/postscript");
        extensionToMime.put("epsi", "application/postscript");
        extensionToMime.put("epsf", "application/postscript");
        extensionToMime.put("eps2", "application/postscript");
        extensionToMime.put("eps3", "application/postscript");
        extensionToMime.put("rar", "application/rar");
        extensionToMime.put("rdf", "application/rdf+xml");
        extensionToMime.put("rtf", "application/rtf");
        extensionToMime.put("stl", "application/sla");
        extensionToMime.put("smi", "application/smil");
        extensionToMime.put("smil", "application/smil");
        // getMimeTypeOrDefault looks up this entry by its literal key. Changing or removing it
        // changes that method's only non-default result, and removing it makes the method return
        // null for ".apk" names.
        extensionToMime.put("apk", "application/vnd.android.package-archive");
        extensionToMime.put("cdy", "application/vnd.cinderella");
        extensionToMime.put("kml", "application/vnd.google-earth.kml+xml");
        extensionToMime.put("kmz", "application/vnd.google-earth.kmz");
        extensionToMime.put("xul", "application/vnd.mozilla.xul+xml");
        // Several values here hold uppercase letters and dots, such as "macroEnabled.12".
        // getExtensionFromMimeType compares with equals, so a caller passing the type in all
        // lowercase gets null instead of "xlam".
        extensionToMime.put("xlam", "application/vnd.ms-excel.addin.macroEnabled.12");
        extensionToMime.put("xlsb", "application/vnd.ms-excel.sheet.binary.macroEnabled.12");
        extensionToMime.put("xlsm", "application/vnd.ms-excel.sheet.macroEnabled.12");
        extensionToMime.put("xltm", "application/vnd.ms-excel.template.macroEnabled.12");
        extensionToMime.put("xls", "application/vnd.ms-excel");
        extensionToMime.put("xlb", "application/vnd.ms-excel");
        extensionToMime.put("xlt", "application/vnd.ms-excel");
        extensionToMime.put("eot", "application/vnd.ms-fontobject");
        extensionToMime.put("thmx", "application/vnd.ms-officetheme");
        extensionToMime.put("cat", "application/vnd.ms-pki.seccat");
        extensionToMime.put("ppam", "application/vnd.ms-powerpoint.addin.macroEnabled.12");
        extensionToMime.put("ppt", "application/vnd.ms-powerpoint");
        extensionToMime.put("pps", "application/vnd.ms-powerpoint");
        extensionToMime.put("pptm", "application/vnd.ms-powerpoint.presentation.macroEnabled.12");
        extensionToMime.put("sldm", "application/vnd.ms-powerpoint.slide.macroEnabled.12");
        extensionToMime.put("ppsm", "application/vnd.ms-powerpoint.slideshow.macroEnabled.12");
        extensionToMime.put("potm", "application/vnd.ms-powerpoint.template.macroEnabled.12");
        extensionToMime.put("docm", "application/vnd.ms-word.document.macroEnabled.12");
        extensionToMime.put("dotm", "application/vnd.ms-word.template.macroEnabled.12");
        extensionToMime.put("odc", "application/vnd.oasis.opendocument.chart");
        extensionToMime.put("odb", "application/vnd.oasis.opendocument.database");
        extensionToMime.put("odf", "application/vnd.oasis.opendocument.formula");
        extensionToMime.put("odg", "application/vnd.oasis.opendocument.graphics");
        extensionToMime.put("otg", "application/vnd.oasis.opendocument.graphics-template");
        extensionToMime.put("odi", "application/vnd.oasis.opendocument.image");
        extensionToMime.put("odp", "application/vnd.oasis.opendocument.presentation");
        extensionToMime.put("otp", "application/vnd.oasis.opendocument.presentation-template");
        extensionToMime.put("ods", "application/vnd.oasis.opendocument.spreadsheet");
        extensionToMime.put("ots", "application/vnd.oasis.opendocument.spreadsheet-template");
        extensionToMime.put("odm", "application/vnd.oasis.opendocument.text-master");
        extensionToMime.put("odt", "application/vnd.oasis.opendocument.text");
        extensionToMime.put("ott", "application/vnd.oasis.opendocument.text-template");
        extensionToMime.put("oth", "application/vnd.oasis.opendocument.text-web");
        extensionToMime.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        extensionToMime.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        extensionToMime.put("sldx", "application/vnd.openxmlformats-officedocument.presentationml.slide");
        extensionToMime.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
        extensionToMime.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        extensionToMime.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        extensionToMime.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        extensionToMime.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        extensionToMime.put("cod", "application/vnd.rim.cod");
        extensionToMime.put("mmf", "application/vnd.smaf");
        extensionToMime.put("sdc", "application/vnd.stardivision.calc");
        extensionToMime.put("sds", "application/vnd.stardivision.chart");
        extensionToMime.put("sda", "application/vnd.stardivision.draw");
        extensionToMime.put("sdd", "application/vnd.stardivision.impress");
        extensionToMime.put("sdf", "application/vnd.stardivision.math");
        extensionToMime.put("sgl", "application/vnd.stardivision.writer-global");
        extensionToMime.put("sdw", "application/vnd.stardivision.writer");
        extensionToMime.put("sxc", "application/vnd.sun.xml.calc");
        extensionToMime.put("stc", "application/vnd.sun.xml.calc.template");
        extensionToMime.put("sxd", "application/vnd.sun.xml.draw");
        extensionToMime.put("std", "application/vnd.sun.xml.draw.template");
        extensionToMime.put("sxi", "application/vnd.sun.xml.impress");
        extensionToMime.put("sti", "application/vnd.sun.xml.impress.template");
        extensionToMime.put("sxm", "application/vnd.sun.xml.math");
        extensionToMime.put("sxg", "application/vnd.sun.xml.writer.global");
        extensionToMime.put("sxw", "application/vnd.sun.xml.writer");
        extensionToMime.put("stw", "application/vnd.sun.xml.writer.template");
        extensionToMime.put("sis", "application/vnd.symbian.install");
        extensionToMime.put("cap", "application/vnd.tcpdump.pcap");
        extensionToMime.put("pcap", "application/vnd.tcpdump.pcap");
        extensionToMime.put("vsd", "application/vnd.visio");
        extensionToMime.put("wbxml", "application/vnd.wap.wbxml");
        extensionToMime.put("wmlc", "application/vnd.wap.wmlc");
        extensionToMime.put("wmlsc", "application/vnd.wap.wmlscriptc");
        extensionToMime.put("wp5", "application/vnd.wordperfect5.1");
        extensionToMime.put("wpd", "application/vnd.wordperfect");
        extensionToMime.put("wk", "application/x-123");
        extensionToMime.put("7z", "application/x-7z-compressed");
        extensionToMime.put("abw", "application/x-abiword");
        extensionToMime.put("dmg", "application/x-apple-diskimage");
        extensionToMime.put("bcpio", "application/x-bcpio");
        extensionToMime.put("torrent", "application/x-bittorrent");
        extensionToMime.put("cab", "application/x-cab");
        extensionToMime.put("cbr", "application/x-cbr");
        extensionToMime.put("cbz", "application/x-cbz");
        // "cdf" and "cda" share this value, so a reverse lookup may yield either key.
        extensionToMime.put("cdf", "application/x-cdf");
        extensionToMime.put("cda", "application/x-cdf");
        extensionToMime.put("vcd", "application/x-cdlink");
        extensionToMime.put("pgn", "application/x-chess-pgn");
        extensionToMime.put("mph", "application/x-comsol");
        extensionToMime.put("cpio", "application/x-cpio");
        extensionToMime.put("deb", "application/x-debian-package");
        extensionToMime.put("udeb", "application/x-debian-package");
        extensionToMime.put("dcr", "application/x-director");
        extensionToMime.put("dir", "application/x-director");
        extensionToMime.put("dxr", "application/x-director");
        extensionToMime.put("dms", "application/x-dms");
        extensionToMime.put("wad", "application/x-doom");
        extensionToMime.put("dvi", "application/x-dvi");
        extensionToMime.put("pfa", "application/x-font");
        extensionToMime.put("pfb", "application/x-font");
        extensionToMime.put("gsf", "application/x-font");
        extensionToMime.put("pcf", "application/x-font");
        // This key is the only one with a dot and an uppercase letter. getFileExtension keeps only
        // the text after the last dot, so "font.pcf.Z" yields "Z". The fallback in
        // getMimeTypeFromFileName then looks up "z", which is not a key. The entry can only come
        // back as one of five possible answers from getExtensionFromMimeType for
        // "application/x-font".
        extensionToMime.put("pcf.Z", "application/x-font");
        extensionToMime.put("woff", "application/x-font-woff");
        extensionToMime.put("mm", "application/x-freemind");
        extensionToMime.put("spl", "application/x-futuresplash");
        extensionToMime.put("gan", "application/x-ganttproject");
        extensionToMime.put("gnumeric", "application/x-gnumeric");
        extensionToMime.put("sgf", "application/x-go-sgf");
        extensionToMime.put("gcf", "application/x-graphing-calculator");
        extensionToMime.put("tgz", "application/x-gtar-compressed");
        extensionToMime.put("taz", "application/x-gtar-compressed");
        extensionToMime.put("gtar", "application/x-gtar");
        extensionToMime.put("hdf", "application/x-hdf");
        extensionToMime.put("xhtml", "application/xhtml+xml");
        extensionToMime.put("xht", "application/xhtml+xml");
        extensionToMime.put("hwp", "application/x-hwp");
        extensionToMime.put("ica", "application/x-ica");
        extensionToMime.put("info", "application/x-info");
        extensionToMime.put("ins", "application/x-internet-signup");
        extensionToMime.put("isp", "application/x-internet-signup");
        extensionToMime.put("iii", "application/x-iphone");
        extensionToMime.put("iso", "application/x-iso9660-image");
        extensionToMime.put("jam", "application/x-jam");
        extensionToMime.put("jnlp", "application/x-java-jnlp-file");
        extensionToMime.put("jmz", "application/x-jmol");
        extensionToMime.put("chrt", "application/x-kchart");
        extensionToMime.put("kil", "application/x-killustrator");
        extensionToMime.put("skp", "application/x-koan");
        extensionToMime.put("skd", "application/x-koan");
        extensionToMime.put("skt", "application/x-koan");
        extensionToMime.put("skm", "application/x-koan");
        extensionToMime.put("kpr", "application/x-kpresenter");
        extensionToMime.put("kpt", "application/x-kpresenter");
        extensionToMime.put("ksp", "application/x-kspread");
        extensionToMime.put("kwd", "application/x-kword");
        extensionToMime.put("kwt", "application/x-kword");
        extensionToMime.put("latex", "application/x-latex");
        extensionToMime.put("lha", "application/x-lha");
        extensionToMime.put("lyx", "application/x-lyx");
        extensionToMime.put("lzh", "application/x-lzh");
        extensionToMime.put("lzx", "application/x-lzx");
        extensionToMime.put("frm", "application/x-maker");
        extensionToMime.put("maker", "application/x-maker");
        extensionToMime.put("frame", "application/x-maker");
        extensionToMime.put("fm", "application/x-maker");
        extensionToMime.put("fb", "application/x-maker");
        extensionToMime.put("book", "application/x-maker");
        extensionToMime.put("fbdoc", "application/x-maker");
        extensionToMime.put("md5", "application/x-md5");
        extensionToMime.put("mif", "application/x-mif");
        extensionToMime.put("xml", "application/xml");
        extensionToMime.put("xsl", "application/xml");
        extensionToMime.put("xsd", "application/xml");
        // This value differs from the "m3u" value below in top-level type and in case. Both are
        // distinct strings, so a reverse lookup keeps them apart, but only for the exact spelling.
        extensionToMime.put("m3u8", "application/x-mpegURL");
        extensionToMime.put("com", "application/x-msdos-program");
        extensionToMime.put("exe", "application/x-msdos-program");
        extensionToMime.put("bat", "application/x-msdos-program");
        extensionToMime.put("dll", "application/x-msdos-program");
        extensionToMime.put("msi", "application/x-msi");
        extensionToMime.put("wmd", "application/x-ms-wmd");
        extensionToMime.put("wmz", "application/x-ms-wmz");
        extensionToMime.put("nc", "application/x-netcdf");
        extensionToMime.put("pac", "application/x-ns-proxy-autoconfig");
        // "dat" shares its value with "pac", so looking up the extension for that type may return
        // either.
        extensionToMime.put("dat", "application/x-ns-proxy-autoconfig");
        extensionToMime.put("nwc", "application/x-nwc");
        extensionToMime.put("o", "application/x-object");
        extensionToMime.put("oza", "application/x-oz-application");
        extensionToMime.put("p7r", "application/x-pkcs7-certreqresp");
        extensionToMime.put("crl", "application/x-pkcs7-crl");
        extensionToMime.put("pyc", "application/x-python-code");
        extensionToMime.put("pyo", "application/x-python-code");
        extensionToMime.put("qgs", "application/x-qgis");
        extensionToMime.put("shp", "application/x-qgis");
        extensionToMime.put("shx", "application/x-qgis");
        extensionToMime.put("qtl", "application/x-quicktimeplayer");
        extensionToMime.put("rdp", "application/x-rdp");
        extensionToMime.put("rpm", "application/x-redhat-package-manager");
        extensionToMime.put("rss", "application/x-rss+xml");
        extensionToMime.put("rb", "application/x-ruby");
        extensionToMime.put("sci", "application/x-scilab");
        extensionToMime.put("sce", "application/x-scilab");
        extensionToMime.put("xcos", "application/x-scilab-xcos");
        extensionToMime.put("sha1", "application/x-sha1");
        extensionToMime.put("shar", "application/x-shar");
        extensionToMime.put("swf", "application/x-shockwave-flash");
        extensionToMime.put("swfl", "application/x-shockwave-flash");
        extensionToMime.put("scr", "application/x-silverlight");
        extensionToMime.put("xspf", "application/xspf+xml");
        extensionToMime.put("sql", "application/x-sql");
        extensionToMime.put("sit", "application/x-stuffit");
        extensionToMime.put("sitx", "application/x-stuffit");
        extensionToMime.put("sv4cpio", "application/x-sv4cpio");
        extensionToMime.put("sv4crc", "application/x-sv4crc");
        extensionToMime.put("tar", "application/x-tar");
        extensionToMime.put("gf", "application/x-tex-gf");
        extensionToMime.put("texinfo", "application/x-texinfo");
        extensionToMime.put("texi", "application/x-texinfo");
        extensionToMime.put("pk", "application/x-tex-pk");
        // These one-character keys are reachable only when a dot precedes them. "notes.~" yields
        // "~" and maps to "application/x-trash". "notes~" has no dot, so the key is never tried
        // for that name.
        extensionToMime.put("~", "application/x-trash");
        extensionToMime.put("%", "application/x-trash");
        extensionToMime.put("bak", "application/x-trash");
        extensionToMime.put("old", "application/x-trash");
        extensionToMime.put("sik", "application/x-trash");
        extensionToMime.put("man", "application/x-troff-man");
        extensionToMime.put("me", "application/x-troff-me");
        extensionToMime.put("ms", "application/x-troff-ms");
        // Single-letter keys like this one match names such as "page.t", because getFileExtension
        // returns everything after the last dot, however short.
        extensionToMime.put("t", "application/x-troff");
        extensionToMime.put("tr", "application/x-troff");
        extensionToMime.put("roff", "application/x-troff");
        extensionToMime.put("ustar", "application/x-ustar");
        extensionToMime.put("src", "application/x-wais-source");
        extensionToMime.put("wz", "application/x-wingz");
        extensionToMime.put("crt", "application/x-x509-ca-cert");
        extensionToMime.put("xcf", "application/x-xcf");
        extensionToMime.put("fig", "application/x-xfig");
        extensionToMime.put("xpi", "application/x-xpinstall");
        extensionToMime.put("zip", "application/zip");
        extensionToMime.put("amr", "audio/amr");
        extensionToMime.put("awb", "audio/amr-wb");
        extensionToMime.put("axa", "audio/annodex");
        extensionToMime.put("au", "audio/basic");
        extensionToMime.put("snd", "audio/basic");
        extensionToMime.put("csd", "audio/csound");
        extensionToMime.put("orc", "audio/csound");
        extensionToMime.put("sco", "audio/csound");
        extensionToMime.put("flac", "audio/flac");
        extensionToMime.put("mid", "audio/midi");
        extensionToMime.put("midi", "audio/midi");
        extensionToMime.put("kar", "audio/midi");
        extensionToMime.put("mpga", "audio/mpeg");
        extensionToMime.put("mpega", "audio/mpeg");
        extensionToMime.put("mp2", "audio/mpeg");
        extensionToMime.put("mp3", "audio/mpeg");
        extensionToMime.put("m4a", "audio/mp4");
        extensionToMime.put("oga", "audio/ogg");
        extensionToMime.put("ogg", "audio/ogg");
        extensionToMime.put("spx", "audio/ogg");
        extensionToMime.put("sid", "audio/prs.sid");
        extensionToMime.put("aif", "audio/x-aiff");
        extensionToMime.put("aiff", "audio/x-aiff");
        extensionToMime.put("aifc", "audio/x-aiff");
        extensionToMime.put("gsm", "audio/x-gsm");
        extensionToMime.put("m3u", "audio/x-mpegurl");
        extensionToMime.put("wax", "audio/x-ms-wax");
        extensionToMime.put("wma", "audio/x-ms-wma");
        extensionToMime.put("ra", "audio/x-pn-realaudio");
        extensionToMime.put("rm", "audio/x-pn-realaudio");
        extensionToMime.put("ram", "audio/x-pn-realaudio");
        extensionToMime.put("pls", "audio/x-scpls");
        extensionToMime.put("sd2", "audio/x-sd2");
        extensionToMime.put("wav", "audio/x-wav");
        extensionToMime.put("alc", "chemical/x-alchemy");
        extensionToMime.put("cac", "chemical/x-cache");
        extensionToMime.put("cache", "chemical/x-cache");
        extensionToMime.put("csf", "chemical/x-cache-csf");
        extensionToMime.put("cbin", "chemical/x-cactvs-binary");
        extensionToMime.put("cascii", "chemical/x-cactvs-binary");
        extensionToMime.put("ctab", "chemical/x-cactvs-binary");
        extensionToMime.put("cdx", "chemical/x-cdx");
        extensionToMime.put("cer", "chemical/x-cerius");
        extensionToMime.put("c3d", "chemical/x-chem3d");
        extensionToMime.put("chm", "chemical/x-chemdraw");
        extensionToMime.put("cif", "chemical/x-cif");
        extensionToMime.put("cmdf", "chemical/x-cmdf");
        extensionToMime.put("cml", "chemical/x-cml");
        extensionToMime.put("cpa", "chemical/x-compass");
        extensionToMime.put("bsd", "chemical/x-crossfire");
        extensionToMime.put("csml", "chemical/x-csml");
        extensionToMime.put("csm", "chemical/x-csml");
        extensionToMime.put("ctx", "chemical/x-ctx");
        extensionToMime.put("cxf", "chemical/x-cxf");
        extensionToMime.put("cef", "chemical/x-cxf");
        extensionToMime.put("emb", "chemical/x-embl-dl-nucleotide");
        extensionToMime.put("embl", "chemical/x-embl-dl-nucleotide");
        extensionToMime.put("spc", "chemical/x-galactic-spc");
        extensionToMime.put("inp", "chemical/x-gamess-input");
        extensionToMime.put("gam", "chemical/x-gamess-input");
        extensionToMime.put("gamin", "chemical/x-gamess-input");
        extensionToMime.put("fch", "chemical/x-gaussian-checkpoint");
        extensionToMime.put("fchk", "chemical/x-gaussian-checkpoint");
        extensionToMime.put("cub", "chemical/x-gaussian-cube");
        extensionToMime.put("gau", "chemical/x-gaussian-input");
        extensionToMime.put("gjc", "chemical/x-gaussian-input");
        extensionToMime.put("gjf", "chemical/x-gaussian-input");
        extensionToMime.put("gal", "chemical/x-gaussian-log");
        extensionToMime.put("gcg", "chemical/x-gcg8-sequence");
        extensionToMime.put("gen", "chemical/x-genbank");
        extensionToMime.put("hin", "chemical/x-hin");
        extensionToMime.put("istr", "chemical/x-isostar");
        extensionToMime.put("ist", "chemical/x-isostar");
        extensionToMime.put("jdx", "chemical/x-jcamp-dx");
        extensionToMime.put("dx", "chemical/x-jcamp-dx");
        extensionToMime.put("kin", "chemical/x-kinemage");
        extensionToMime.put("mcm", "chemical/x-macmolecule");
        extensionToMime.put("mmd", "chemical/x-macromodel-input");
        extensionToMime.put("mmod", "chemical/x-macromodel-input");
        extensionToMime.put("mol", "chemical/x-mdl-molfile");
        extensionToMime.put("rd", "chemical/x-mdl-rdfile");
        extensionToMime.put("rxn", "chemical/x-mdl-rxnfile");
        extensionToMime.put("sd", "chemical/x-mdl-sdfile");
        extensionToMime.put("tgf", "chemical/x-mdl-tgf");
        extensionToMime.put("mcif", "chemical/x-mmcif");
        extensionToMime.put("mol2", "chemical/x-mol2");
        // A one-letter key like the others, reached the same way, for example from "input.b".
        extensionToMime.put("b", "chemical/x-molconn-Z");
        extensionToMime.put("gpt", "chemical/x-mopac-graph");
        extensionToMime.put("mop", "chemical/x-mopac-input");
        extensionToMime.put("mopcrt", "chemical/x-mopac-input");
        extensionToMime.put("mpc", "chemical/x-mopac-input");
        extensionToMime.put("zmt", "chemical/x-mopac-input");
        extensionToMime.put("moo", "chemical/x-mopac-out");
        extensionToMime.put("mvb", "chemical/x-mopac-vib");
        extensionToMime.put("prt", "chemical/x-ncbi-asn1-ascii");
        extensionToMime.put("asn", "chemical/x-ncbi-asn1");
        extensionToMime.put("val", "chemical/x-ncbi-asn1-binary");
        extensionToMime.put("aso", "chemical/x-ncbi-asn1-binary");
        extensionToMime.put("pdb", "chemical/x-pdb");
        extensionToMime.put("ent", "chemical/x-pdb");
        extensionToMime.put("ros", "chemical/x-rosdal");
        extensionToMime.put("sw", "chemical/x-swissprot");
        extensionToMime.put("vms", "chemical/x-vamas-iso14976");
        extensionToMime.put("vmd", "chemical/x-vmd");
        extensionToMime.put("xtel", "chemical/x-xtel");
        extensionToMime.put("xyz", "chemical/x-xyz");
        // isGifMimeType compares against this exact string. A type for a ".gif" name from this
        // table therefore passes that test.
        extensionToMime.put("gif", "image/gif");
        extensionToMime.put("ief", "image/ief");
        // Three keys share "image/jpeg", so getExtensionFromMimeType("image/jpeg") may return
        // "jpeg", "jpg" or "jpe", depending on HashMap iteration.
        extensionToMime.put("jpeg", "image/jpeg");
        extensionToMime.put("jpg", "image/jpeg");
        extensionToMime.put("jpe", "image/jpeg");
        extensionToMime.put("pcx", "image/pcx");
        extensionToMime.put("png", "image/png");
        extensionToMime.put("svg", "image/svg+xml");
        extensionToMime.put("svgz", "image/svg+xml");
        extensionToMime.put("tiff", "image/tiff");
        extensionToMime.put("tif", "image/tiff");
        extensionToMime.put("djvu", "image/vnd.djvu");
        extensionToMime.put("djv", "image/vnd.djvu");
        extensionToMime.put("ico", "image/vnd.microsoft.icon");
        extensionToMime.put("wbmp", "image/vnd.wap.wbmp");
        extensionToMime.put("cr2", "image/x-canon-cr2");
        extensionToMime.put("crw", "image/x-canon-crw");
        extensionToMime.put("ras", "image/x-cmu-raster");
        extensionToMime.put("cdr", "image/x-coreldraw");
        extensionToMime.put("pat", "image/x-coreldrawpattern");
        extensionToMime.put("cdt", "image/x-coreldrawtemplate");
        extensionToMime.put("cpt", "image/x-corelphotopaint");
        extensionToMime.put("erf", "image/x-epson-erf");
        extensionToMime.put("art", "image/x-jg");
        extensionToMime.put("jng", "image/x-jng");
        extensionToMime.put("bmp", "image/x-ms-bmp");
        extensionToMime.put("nef", "image/x-nikon-nef");
        extensionToMime.put("orf", "image/x-olympus-orf");
        extensionToMime.put("psd", "image/x-photoshop");
        extensionToMime.put("pnm", "image/x-portable-anymap");
        extensionToMime.put("pbm", "image/x-portable-bitmap");
        extensionToMime.put("pgm", "image/x-portable-graymap");
        extensionToMime.put("ppm", "image/x-portable-pixmap");
        extensionToMime.put("rgb", "image/x-rgb");
        extensionToMime.put("xbm", "image/x-xbitmap");
        extensionToMime.put("xpm", "image/x-xpixmap");
        extensionToMime.put("xwd", "image/x-xwindowdump");
        extensionToMime.put("eml", "message/rfc822");
        extensionToMime.put("igs", "model/iges");
        extensionToMime.put("iges", "model/iges");
        extensionToMime.put("msh", "model/mesh");
        extensionToMime.put("mesh", "model/mesh");
        extensionToMime.put("silo", "model/mesh");
        extensionToMime.put("wrl", "model/vrml");
        extensionToMime.put("vrml", "model/vrml");
        extensionToMime.put("x3db", "model/x3d+binary");
        extensionToMime.put("x3dv", "model/x3d+vrml");
        extensionToMime.put("x3d", "model/x3d+xml");
        extensionToMime.put("appcache", "text/cache-manifest");
        extensionToMime.put("ics", "text/calendar");
        extensionToMime.put("icz", "text/calendar");
        extensionToMime.put("css", "text/css");
        extensionToMime.put("csv", "text/csv");
        // Keys may be all digits. "call.323" yields "323" through getFileExtension and maps to
        // "text/h323".
        extensionToMime.put("323", "text/h323");
        extensionToMime.put("html", "text/html");
        extensionToMime.put("htm", "text/html");
        extensionToMime.put("shtml", "text/html");
        extensionToMime.put("uls", "text/iuls");
        extensionToMime.put("mml", "text/mathml");
        extensionToMime.put("asc", "text/plain");
        extensionToMime.put("txt", "text/plain");
        extensionToMime.put("text", "text/plain");
        extensionToMime.put("pot", "text/plain");
        extensionToMime.put("brf", "text/plain");
        extensionToMime.put("srt", "text/plain");
        extensionToMime.put("rtx", "text/richtext");
        extensionToMime.put("sct", "text/scriptlet");
        extensionToMime.put("wsc", "text/scriptlet");
        extensionToMime.put("tsv", "text/tab-separated-values");
        extensionToMime.put("tm", "text/texmacs");
        extensionToMime.put("jad", "text/vnd.sun.j2me.app-descriptor");
        extensionToMime.put("wmls", "text/vnd.wap.wmlscript");
        extensionToMime.put("wml", "text/vnd.wap.wml");
        extensionToMime.put("bib", "text/x-bibtex");
        extensionToMime.put("boo", "text/x-boo");
        extensionToMime.put("h", "text/x-chdr");
        // Keys may hold symbols. getFileExtension copies "h++" unchanged from "util.h++", and
        // lowercasing leaves it unchanged, so the fallback lookup finds this entry.
        extensionToMime.put("h++", "text/x-c++hdr");
        extensionToMime.put("hpp", "text/x-c++hdr");
        extensionToMime.put("hxx", "text/x-c++hdr");
        extensionToMime.put("hh", "text/x-c++hdr");
        extensionToMime.put("htc", "text/x-component");
        extensionToMime.put("csh", "text/x-csh");
        extensionToMime.put("c", "text/x-csrc");
        extensionToMime.put("c++", "text/x-c++src");
        extensionToMime.put("cpp", "text/x-c++src");
        extensionToMime.put("cxx", "text/x-c++src");
        extensionToMime.put("cc", "text/x-c++src");
        extensionToMime.put("diff", "text/x-diff");
        extensionToMime.put("patch", "text/x-diff");
        extensionToMime.put("d", "text/x-dsrc");
        extensionToMime.put("hs", "text/x-haskell");
        extensionToMime.put("java", "text/x-java");
        extensionToMime.put("ly", "text/x-lilypond");
        extensionToMime.put("lhs", "text/x-literate-haskell");
        extensionToMime.put("moc", "text/x-moc");
        extensionToMime.put("p", "text/x-pascal");
        extensionToMime.put("pas", "text/x-pascal");
        extensionToMime.put("gcd", "text/x-pcs-gcd");
        extensionToMime.put("pl", "text/x-perl");
        extensionToMime.put("pm", "text/x-perl");
        extensionToMime.put("py", "text/x-python");
        extensionToMime.put("scala", "text/x-scala");
        extensionToMime.put("etx", "text/x-setext");
        extensionToMime.put("sfv", "text/x-sfv");
        extensionToMime.put("sh", "text/x-sh");
        extensionToMime.put("tcl", "text/x-tcl");
        extensionToMime.put("tk", "text/x-tcl");
        extensionToMime.put("tex", "text/x-tex");
        extensionToMime.put("ltx", "text/x-tex");
        extensionToMime.put("sty", "text/x-tex");
        extensionToMime.put("cls", "text/x-tex");
        extensionToMime.put("vcs", "text/x-vcalendar");
        extensionToMime.put("vcf", "text/x-vcard");
        extensionToMime.put("3gp", "video/3gpp");
        extensionToMime.put("axv", "video/annodex");
        extensionToMime.put("dl", "video/dl");
        extensionToMime.put("dif", "video/dv");
        extensionToMime.put("dv", "video/dv");
        extensionToMime.put("fli", "video/fli");
        extensionToMime.put("gl", "video/gl");
        // The value is mixed-case. isVideoMimeType still accepts it because only the "video/"
        // prefix is checked, but a reverse lookup needs this exact capitalisation.
        extensionToMime.put("ts", "video/MP2T");
        extensionToMime.put("mp4", "video/mp4");
        extensionToMime.put("mpeg", "video/mpeg");
        extensionToMime.put("mpg", "video/mpeg");
        extensionToMime.put("mpe", "video/mpeg");
        extensionToMime.put("ogv", "video/ogg");
        extensionToMime.put("qt", "video/quicktime");
        extensionToMime.put("mov", "video/quicktime");
        extensionToMime.put("mxu", "video/vnd.mpegurl");
        extensionToMime.put("webm", "video/webm");
        extensionToMime.put("flv", "video/x-flv");
        extensionToMime.put("lsf", "video/x-la-asf");
        extensionToMime.put("lsx", "video/x-la-asf");
        extensionToMime.put("mpv", "video/x-matroska");
        extensionToMime.put("mkv", "video/x-matroska");
        extensionToMime.put("mng", "video/x-mng");
        extensionToMime.put("asf", "video/x-ms-asf");
        extensionToMime.put("asx", "video/x-ms-asf");
        extensionToMime.put("avi", "video/x-msvideo");
        extensionToMime.put("wmv", "video/x-ms-wmv");
        extensionToMime.put("wm", "video/x-ms-wm");
        extensionToMime.put("wmx", "video/x-ms-wmx");
        extensionToMime.put("wvx", "video/x-ms-wvx");
        extensionToMime.put("movie", "video/x-sgi-movie");
        extensionToMime.put("ice", "x-conference/x-cooltalk");
        extensionToMime.put("sisx", "x-epoc/x-sisx-app");
        extensionToMime.put("vrm", "x-world/x-vrml");
        // This entry sits outside the audio group. Its position has no effect, since the map's
        // behaviour ignores insertion order.
        extensionToMime.put("aac", "audio/x-hx-aac-adts");
    }

    // Only an "apk" extension overrides the given default type.
    public static String getMimeTypeOrDefault(String fileName, String mimeTypeDefault) {
        // The extension keeps the caller's case, so "Game.APK" gives "APK". The case-sensitive
        // switch below then misses and falls through to the default.
        String extension = getFileExtension(fileName);
        // A switch on a null String throws NullPointerException, so this check is needed before
        // it. A null extension simply falls through to the default.
        if (extension != null) {
            switch (extension) {
                case "apk":
                    // For "app-release.apk" the extension is "apk", and the result is the table's
                    // "application/vnd.android.package-archive". The platform MimeTypeMap is not
                    // consulted here.
                    return extensionToMime.get("apk");
            }
        }
        // The caller's default is returned unchanged, including when it is null.
        return mimeTypeDefault;
    }

    /**
     * Returns the table value under the "bin" key, read fresh from the map on each call.
     */
    public static String getDefaultBinaryMimeType() {
        return extensionToMime.get("bin");
    }

    /**
     * Tests only the lowercase prefix "video/", so "video/MP2T" passes but "VIDEO/mp4" does not. A
     * null argument throws NullPointerException because startsWith is called on it.
     */
    public static boolean isVideoMimeType(String mimeType) {
        return mimeType.startsWith("video/");
    }

    /**
     * Linear scan over every entry, costing one equals per entry, about 520 comparisons when
     * nothing matches. The comparison is exact and case-sensitive.
     */
    public static String getExtensionFromMimeType(String mimeType) {
        // Iteration follows HashMap bucket order, not the order of the static block. When several
        // keys share the type, the key returned is the first one met in that order.
        for (Map.Entry<String, String> entry : extensionToMime.entrySet()) {
            // Calling equals on the stored value means a null argument never matches and never
            // throws, so the method returns null for it.
            if (entry.getValue().equals(mimeType)) {
                return entry.getKey();
            }
        }
        // Reached for an unknown type, a type differing only in case, or null. Callers must handle
        // the null result.
        return null;
    }

    /**
     * Resolves a file name to a MIME type in two stages: the platform map with the extension as
     * given, then this class's table with the extension lowercased. Returns null when neither
     * knows it, or when getFileExtension gives null.
     */
    public static String getMimeTypeFromFileName(String fileName) {
        String extension = getFileExtension(fileName);
        String mime = null;
        if (extension != null) {
            // The platform map is tried first and always wins when it answers, so the local table
            // only fills gaps in the platform's list.
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mime == null) {
                // Lowercasing lets the fallback match mixed-case names. "Notes.BIB" gives "BIB",
                // and "bib" maps to "text/x-bibtex" whenever the platform returned nothing for
                // "BIB".
                mime = extensionToMime.get(extension.toLowerCase());
            }
        }
        // Null when the platform map and the table both miss, or when no extension was found.
        return mime;
    }

    /**
     * Returns the text after the last dot of the last path segment with its case kept, so
     * "Report.final.PDF" gives "PDF" and "font.pcf.Z" gives "Z". A key that itself holds a dot is
     * never produced here. A name that is null or empty, has no dot there, or ends in a dot is
     * passed to the platform URL helper instead, and that helper decides the result.
     */
    public static String getFileExtension(String fileName) {
        // TextUtils.isEmpty accepts null, so null and "" both skip the manual parse and go
        // straight to the platform helper.
        if (!TextUtils.isEmpty(fileName)) {
            // Only the last dot counts. For "backup.tar.gz" this gives "gz", not "tar.gz".
            int index = fileName.lastIndexOf('.');
            // The first test keeps the dot inside the last path segment. For "dir.v2/readme" the
            // dot is at 3 and the slash at 6, so the parse is skipped. With no dot and no slash
            // both indexes are -1, and -1 > -1 fails. The second test rejects a trailing dot. A
            // leading dot passes both tests, so ".bashrc" gives dot index 0 > -1 and 0 < 6, and
            // returns "bashrc".
            if ((index > fileName.lastIndexOf('/')) && (index < fileName.length() - 1)) {
                // The substring excludes the dot itself, so stored keys never start with one.
                return fileName.substring(index + 1);
            }
        }
        return MimeTypeMap.getFileExtensionFromUrl(fileName);
    }

    /**
     * Same prefix rule as isVideoMimeType. The test is case-sensitive, and a null argument throws
     * NullPointerException.
     */
    public static boolean isImageMimeType(String mimeType) {
        return mimeType.startsWith("image/");
    }

    public static boolean isGifMimeType(String mimeType) {
        // Calling equals on the literal makes a null argument return false rather than throw. The
        // match is exact, so "image/GIF" or a type with parameters appended returns false.
        return "image/gif".equals(mimeType);
    }
}
