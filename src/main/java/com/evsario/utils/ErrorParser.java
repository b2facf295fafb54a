package com.evsario.utils;

import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TransformFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.evsario.odp.cabinet.Error;

import java.lang.reflect.Type;

import org.w3c.dom.Document;

/**
 * Reads a ciphered reply the way RijndaelParser does and gives its first error element. A reply
 * without one gives code 0 and an empty message; a reply that does not decode completes with the
 * exception.
 */
public class ErrorParser implements AsyncParser<Error> {
    @Override
    public Future<Error> parse(DataEmitter emitter) {
        return new RijndaelParser().parse(emitter).then(new TransformFuture<Error, Document>() {
            @Override
            protected void transform(Document result) throws Exception {
                setComplete(new Error(result));
            }
        });
    }

    @Override
    public void write(DataSink sink, Error value, CompletedCallback completed) {
        // An error reply is only ever read, never sent.
        throw new UnsupportedOperationException();
    }

    @Override
    public Type getType() {
        return Error.class;
    }
}
