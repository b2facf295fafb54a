/*
 * Turns an encrypted response body into a DOM Document. It gathers every byte from the emitter,
 * passes them to Base64.decode and then to Encoder.decodeAsBytes with a password made from a fixed
 * prefix plus the application id, and parses the result as XML. Any failure in the XML step
 * completes the future with the exception instead of a document.
 */
package com.evsario.utils;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TransformFuture;
import com.koushikdutta.async.parser.ByteBufferListParser;
import com.koushikdutta.async.parser.DocumentParser;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.cabinet.Base64;
import com.evsario.odp.cabinet.Encoder;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class RijndaelParser extends DocumentParser {
    public final static String cryptKeyPartAndroid = "<CRYPT_KEY_PART>";
    public final static String cryptIVAndroid =      "<CRYPT_IV>";
    /**
     * The password includes the application id, so builds with different ids produce different
     * passwords.
     */
    public static String getPass() {
        return cryptKeyPartAndroid + ODPApplication.getAppId();
    }
    public static byte[] decode(byte[] data)
    {
        byte [] dataDec = null;
        try{
            // If this throws, decode returns null; the ByteArrayInputStream constructor below then
            // throws inside the try, and the future completes with that error.
            dataDec = Base64.decode(data);
        }catch(Exception e)
        {
            return null;
        }
        dataDec = Encoder.decodeAsBytes(getPass(),cryptIVAndroid,dataDec);
        return dataDec;
    }
    @Override
    public Future<Document> parse(DataEmitter emitter) {
        return new ByteBufferListParser().parse(emitter).then(new TransformFuture<Document, ByteBufferList>() {
            @Override
            protected void transform(ByteBufferList result) throws Exception {
                byte[] xmlBytes = new byte[result.remaining()];
                // Copies every remaining byte, which consumes the buffer list.
                result.get(xmlBytes, 0, result.remaining());
                byte[] xmlBytesDecode = decode(xmlBytes);

                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // Entity references are kept as nodes rather than expanded into the tree.
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document ret = db.parse(new ByteArrayInputStream(xmlBytesDecode));
                    setComplete(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    setComplete(e);
                }
            }
        });
    }
}
