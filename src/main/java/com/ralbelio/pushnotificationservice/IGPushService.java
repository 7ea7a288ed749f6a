/*
 * Defines a Binder interface through which a client asks a push notification service to set push
 * schedules, quiet hours, alias and tags, notification limits and builders, and to stop, resume,
 * query or clear notifications. Stub.asInterface gives callers either the Stub subclass itself,
 * when it lives in the same process, or a Proxy that writes each call's arguments into a Parcel
 * and sends them under a numeric transaction code. Stub.onTransact reads the values back in the
 * same order and calls the matching abstract method. A default implementation, installable once
 * per process, serves proxies whose transaction the remote side does not handle.
 */
package com.ralbelio.pushnotificationservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method except unregisterApp takes a GPushContextInfo requester first. The requester may be
 * null, because both sides send a 0 or 1 presence marker before its fields.
 */
public interface IGPushService extends IInterface {
    /**
     * The days list and both hours travel unchanged. A null list arrives as null and an empty list
     * arrives empty.
     */
    void setPushTime(GPushContextInfo requester, List<String> days, int startHour, int endHour) throws RemoteException;

    /**
     * The start and end times are sent as four separate ints, hour then minute for each end, in
     * exactly this parameter order.
     */
    void setSilenceTime(GPushContextInfo requester, int startHour, int startMin, int endHour, int endMin) throws RemoteException;

    void stopPush(GPushContextInfo requester) throws RemoteException;

    void resumePush(GPushContextInfo requester) throws RemoteException;

    /**
     * This is the only method with a result. The boolean crosses the process boundary as the int 1
     * or 0.
     */
    boolean isPushStopped(GPushContextInfo requester) throws RemoteException;

    void setAliasAndTags(GPushContextInfo requester, String alias, List<String> tags) throws RemoteException;

    void setLatestNotificationNumber(GPushContextInfo requester, int number) throws RemoteException;

    void clearAllNotifications(GPushContextInfo requester) throws RemoteException;

    void clearNotificationById(GPushContextInfo requester, int notifyId) throws RemoteException;

    /**
     * The app is identified by package name alone, so this call is sent without a GPushContextInfo
     * or its presence marker.
     */
    void unregisterApp(String packageName) throws RemoteException;

    void setBasicNotificationBuilder(GPushContextInfo requester, GPushBasicNotificationBuilder builder) throws RemoteException;

    /**
     * The int id is sent between the requester and the builder, matching the parameter order.
     */
    void setCustomNotificationBuilder(GPushContextInfo requester, int id, GPushCustomNotificationBuilder builder) throws RemoteException;

    /**
     * A no-op implementation. Every void method returns at once, isPushStopped reports false and
     * asBinder returns null, so it has no Binder to send calls through. It can be given to
     * Stub.setDefaultImpl so that proxy transactions the remote side does not handle do nothing.
     */
    class Default implements IGPushService {
        @Override
        public void setPushTime(GPushContextInfo requester, List<String> days, int startHour, int endHour) throws RemoteException {

        }

        @Override
        public void setSilenceTime(GPushContextInfo requester, int startHour, int startMin, int endHour, int endMin) throws RemoteException {

        }

        @Override
        public void stopPush(GPushContextInfo requester) throws RemoteException {

        }

        @Override
        public void resumePush(GPushContextInfo requester) throws RemoteException {

        }

        @Override
        public boolean isPushStopped(GPushContextInfo requester) throws RemoteException {
            // Always false, so a fallback through this class reads as push not stopped.
            return false;
        }

        @Override
        public void setAliasAndTags(GPushContextInfo requester, String alias, List<String> tags) throws RemoteException {

        }

        @Override
        public void setLatestNotificationNumber(GPushContextInfo requester, int number) throws RemoteException {

        }

        @Override
        public void clearAllNotifications(GPushContextInfo requester) throws RemoteException {

        }

        @Override
        public void clearNotificationById(GPushContextInfo requester, int notifyId) throws RemoteException {

        }

        @Override
        public void unregisterApp(String packageName) throws RemoteException {

        }

        @Override
        public void setBasicNotificationBuilder(GPushContextInfo requester, GPushBasicNotificationBuilder builder) throws RemoteException {

        }

        @Override
        public void setCustomNotificationBuilder(GPushContextInfo requester, int id, GPushCustomNotificationBuilder builder) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // Returns null because this object is not backed by a Binder, and callers of asBinder
            // must cope with that.
            return null;
        }
    }

    /**
     * Base class for the service side. A subclass implements the twelve interface methods and is
     * handed out as a Binder; incoming transactions are decoded in onTransact and routed to those
     * methods.
     */
    abstract class Stub extends Binder implements IGPushService {
        /**
         * The interface token is written first into every request and checked on arrival. It is
         * also the key under which the Stub registers itself for local lookup, so changing it on
         * one side only makes every call fail the check.
         */
        private static final String DESCRIPTOR = "com.ralbelio.pushnotificationservice.IGPushService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, which is 1, so setPushTime is 1 and
         * setCustomNotificationBuilder is 12. Proxy and onTransact both use these constants, so
         * renumbering them on one side only sends calls to the wrong method.
         */
        static final int TRANSACTION_setPushTime = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setSilenceTime = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_stopPush = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_resumePush = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isPushStopped = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setAliasAndTags = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setLatestNotificationNumber = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_clearAllNotifications = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_clearNotificationById = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_unregisterApp = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setBasicNotificationBuilder = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_setCustomNotificationBuilder = (IBinder.FIRST_CALL_TRANSACTION + 11);

        /**
         * Registers this object under its descriptor so that queryLocalInterface in the same
         * process finds it and asInterface can skip the Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a Binder from a service connection into an IGPushService. Null gives null, a
         * Binder in this process gives the Stub itself with direct calls, and any other Binder is
         * wrapped in a new Proxy that marshals each call.
         */
        public static IGPushService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps out a local object registered under the same descriptor
            // that does not implement this interface.
            if (iin != null && iin instanceof IGPushService) {
                return (IGPushService) iin;
            }
            return new Proxy(obj);
        }

        /**
         * Only the first non-null implementation is kept; later calls and null return false and
         * leave it unchanged. The value lives in one static field shared by every Proxy.
         */
        public static boolean setDefaultImpl(IGPushService impl) {
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the installed fallback or null. The proxies consult it after each unhandled
         * transaction.
         */
        public static IGPushService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * The Stub is its own Binder, and that Binder is what a service hands out to clients.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on the service side for each incoming call. Each case checks the interface token,
         * reads the arguments in the order the Proxy wrote them and calls the subclass method. It
         * then writes a no-exception header and any result into the reply; returning true marks
         * the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers descriptor queries without a token check, so a client can learn which
                // interface this Binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_setPushTime: {
                    // Rejects the request when its leading token is not this descriptor, before
                    // any argument is read.
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    // A 0 marker stands for a null requester; any other value means the
                    // requester's fields follow. For example, a Proxy call with a null requester
                    // writes 0, so _arg0 stays null and the next read is the days list.
                    if ((0 != data.readInt())) {
                        _arg0 = GPushContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // createStringArrayList yields a new list, or null when the sender wrote a
                    // null list.
                    List<String> _arg1 = data.createStringArrayList();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    this.setPushTime(_arg0, _arg1, _arg2, _arg3);
                    // Written even for void calls, because the Proxy always reads an exception
                    // header from the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSilenceTime: {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = GPushContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Reads the four time parts in the Proxy's order. For quiet hours 22:30 to
                    // 07:00 the values arrive as 22, 30, 7 and 0 and map to startHour, startMin,
                    // endHour and endMin.
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _arg4 = data.readInt();
                    this.setSilenceTime(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                // stopPush and resumePush decode only the requester before calling through.
                case TRANSACTION_stopPush: {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = GPushContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.stopPush(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumePush: {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = GPushContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.resumePush(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPushStopped: {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = GPushContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = this.isPushStopped(_arg0);
                    reply.writeNoException();
                    // Encodes the result after the no-exception header, true as 1 and false as 0;
                    // the Proxy reads them in that same order.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setAliasAndTags: {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = GPushContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The alias is read before the tags list, matching the Proxy's write order,
                    // and a null alias arrives as null.
                    String _arg1 = data.readString();
                    List<String> _arg2 = data.createStringArrayList();
                    this.setAliasAndTags(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLatestNotificationNumber: {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = GPushContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _arg1 = data.readInt();
                    this.setLatestNotificationNumber(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Like stopPush, this case decodes only the requester.
                case TRANSACTION_clearAllNotifications: {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = GPushContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.clearAllNotifications(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearNotificationById: {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = GPushContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _arg1 = data.readInt();
                    this.clearNotificationById(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterApp: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    // unregisterApp carries no presence marker, so the package name is the first
                    // value after the token.
                    _arg0 = data.readString();
                    this.unregisterApp(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBasicNotificationBuilder: {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = GPushContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The builder has its own presence marker, read after the requester's fields.
                    GPushBasicNotificationBuilder _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = GPushBasicNotificationBuilder.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.setBasicNotificationBuilder(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCustomNotificationBuilder: {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = GPushContextInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The id sits between the requester and the builder marker, so moving it
                    // breaks the decoding of the builder.
                    int _arg1 = data.readInt();
                    GPushCustomNotificationBuilder _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = GPushCustomNotificationBuilder.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.setCustomNotificationBuilder(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation that holds the remote Binder. Each method fills a request
         * Parcel, sends it with flags 0, waits for the reply and unpacks it.
         */
        private static class Proxy implements IGPushService {
            /**
             * The fallback is set through Stub.setDefaultImpl, read through Stub.getDefaultImpl
             * and shared by all proxies in the process.
             */
            public static IGPushService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote Binder rather than this object, so the proxy can be passed on or
             * unwrapped again by asInterface.
             */
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same token that the requests carry.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setPushTime(GPushContextInfo requester, List<String> days, int startHour, int endHour) throws RemoteException {
                // Both parcels come from Parcel's pool and go back in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The write order must mirror the reads in onTransact: token, requester marker
                    // and fields, days list, startHour, endHour.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((requester != null)) {
                        _data.writeInt(1);
                        requester.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStringList(days);
                    _data.writeInt(startHour);
                    _data.writeInt(endHour);
                    // transact returns false when the remote side did not handle this code. Only
                    // then, and only if a default implementation is installed, is the call handed
                    // to it, and the reply is not read.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setPushTime, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setPushTime(requester, days, startHour, endHour);
                        return;
                    }
                    // Rethrows on this side an exception that the service reported in the reply
                    // header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSilenceTime(GPushContextInfo requester, int startHour, int startMin, int endHour, int endMin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((requester != null)) {
                        _data.writeInt(1);
                        requester.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The hour and minute of the start are written first, then those of the end;
                    // onTransact reads the four ints back in this order.
                    _data.writeInt(startHour);
                    _data.writeInt(startMin);
                    _data.writeInt(endHour);
                    _data.writeInt(endMin);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setSilenceTime, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setSilenceTime(requester, startHour, startMin, endHour, endMin);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopPush(GPushContextInfo requester) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((requester != null)) {
                        _data.writeInt(1);
                        requester.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_stopPush, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stopPush(requester);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resumePush(GPushContextInfo requester) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((requester != null)) {
                        _data.writeInt(1);
                        requester.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_resumePush, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().resumePush(requester);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPushStopped(GPushContextInfo requester) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((requester != null)) {
                        _data.writeInt(1);
                        requester.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With the fallback, the result comes from the default implementation;
                    // otherwise the int after the reply header is read, and any nonzero value
                    // counts as true.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isPushStopped, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isPushStopped(requester);
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    return (0 != _result);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAliasAndTags(GPushContextInfo requester, String alias, List<String> tags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((requester != null)) {
                        _data.writeInt(1);
                        requester.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A string then a list, the order in which onTransact reads them.
                    _data.writeString(alias);
                    _data.writeStringList(tags);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setAliasAndTags, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setAliasAndTags(requester, alias, tags);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLatestNotificationNumber(GPushContextInfo requester, int number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((requester != null)) {
                        _data.writeInt(1);
                        requester.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The number goes directly after the requester block.
                    _data.writeInt(number);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setLatestNotificationNumber, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setLatestNotificationNumber(requester, number);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearAllNotifications(GPushContextInfo requester) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((requester != null)) {
                        _data.writeInt(1);
                        requester.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_clearAllNotifications, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().clearAllNotifications(requester);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearNotificationById(GPushContextInfo requester, int notifyId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((requester != null)) {
                        _data.writeInt(1);
                        requester.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // notifyId follows the requester block, where onTransact reads it.
                    _data.writeInt(notifyId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_clearNotificationById, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().clearNotificationById(requester, notifyId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterApp(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the package name follows the token; this call has no requester marker.
                    _data.writeString(packageName);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterApp, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterApp(packageName);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBasicNotificationBuilder(GPushContextInfo requester, GPushBasicNotificationBuilder builder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((requester != null)) {
                        _data.writeInt(1);
                        requester.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null builder is sent as a lone 0 marker; otherwise a 1 is written and then
                    // the builder's own fields.
                    if ((builder != null)) {
                        _data.writeInt(1);
                        builder.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setBasicNotificationBuilder, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setBasicNotificationBuilder(requester, builder);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setCustomNotificationBuilder(GPushContextInfo requester, int id, GPushCustomNotificationBuilder builder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((requester != null)) {
                        _data.writeInt(1);
                        requester.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The id is written between the requester block and the builder marker, the
                    // position onTransact expects.
                    _data.writeInt(id);
                    if ((builder != null)) {
                        _data.writeInt(1);
                        builder.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Uses the same fallback rule as the other methods, forwarding the requester,
                    // id and builder unchanged.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setCustomNotificationBuilder, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setCustomNotificationBuilder(requester, id, builder);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
