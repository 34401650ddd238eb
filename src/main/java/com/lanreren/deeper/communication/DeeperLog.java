package com.lanreren.deeper.communication;

/**
 * Public and private log writers of this package; the same writers as {@link L}.
 */
final class DeeperLog {

    static final L.WriterPublic publicLog = L.publicLog;
    static final L.WriterPrivate privateLog = L.privateLog;
}
