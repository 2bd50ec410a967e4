/*
 * The Java that the aidl tool generates for IPushService.aidl, written by hand since the build has
 * no aidl step:
 *
 * interface IPushService {
 *     boolean register(in Bundle mBundle, String userId, String appId, String packageName);
 *     boolean unregister(in Bundle mBundle, String userId, String appId, String packageName);
 *     boolean queryRegister(in Bundle mBundle, String userId, String appId, String packageName);
 *     void sendMessage(in Bundle mBundle, String userId, String appId, String packageName, in PushMessage msg);
 *     boolean isChannelOpen(in Bundle mBundle);
 * }
 */
package cn.com.talletia.android.pushclient.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.com.talletia.android.pushclient.model.PushMessage;

/**
 * Binder contract for the push service. Stub is the receiving side: onTransact unpacks each call
 * and runs the matching abstract method. Stub.Proxy is the calling side and packs the same
 * arguments in the same order. Both sides must agree on DESCRIPTOR, the transaction codes and the
 * parcel layout, and changing one side alone garbles every call.
 */
public interface IPushService extends IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IPushService {

		/**
		 * The interface token written first in every request and checked by enforceInterface. Both
		 * processes must use this exact string.
		 */
		private static final String DESCRIPTOR = "cn.com.talletia.android.pushclient.service.IPushService";

		/**
		 * Codes are positional: register is FIRST_CALL_TRANSACTION and isChannelOpen is
		 * FIRST_CALL_TRANSACTION + 4. Inserting or reordering methods shifts the codes that older
		 * peers send.
		 */
		static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregister = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_queryRegister = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_isChannelOpen = (IBinder.FIRST_CALL_TRANSACTION + 4);

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface returns the object
			// itself and asInterface can skip the proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IPushService interface, generating a proxy if needed.
		 */
		public static IPushService asInterface(IBinder obj) {
			// A null binder yields null rather than a proxy.
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Same process: calls go straight to the implementation with no parcels.
			if (iin != null && iin instanceof IPushService) {
				return (IPushService) iin;
			}
			// Another process: each method call becomes a transact on this binder.
			return new IPushService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers a request for the interface's identity with the descriptor. No token is read
			// for this request.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// The three boolean calls share one layout: Bundle, userId, appId, packageName. Only
			// the method invoked differs.
			case TRANSACTION_register:
			case TRANSACTION_unregister:
			case TRANSACTION_queryRegister: {
				// A request whose leading token isn't DESCRIPTOR is rejected with a
				// SecurityException instead of being misread.
				data.enforceInterface(DESCRIPTOR);
				Bundle _arg0 = readBundle(data);
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				String _arg3 = data.readString();
				boolean _result;
				if (code == TRANSACTION_register) {
					_result = this.register(_arg0, _arg1, _arg2, _arg3);
				} else if (code == TRANSACTION_unregister) {
					_result = this.unregister(_arg0, _arg1, _arg2, _arg3);
				} else {
					_result = this.queryRegister(_arg0, _arg1, _arg2, _arg3);
				}
				// Comes before the result because Proxy calls readException before readInt.
				reply.writeNoException();
				// Booleans travel as int 1 or 0, and Proxy treats any nonzero value as true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				Bundle _arg0 = readBundle(data);
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				String _arg3 = data.readString();
				PushMessage _arg4 = null;
				// Uses the same flag-then-data encoding as the Bundle, where 0 means a null
				// message.
				if (0 != data.readInt()) {
					_arg4 = PushMessage.CREATOR.createFromParcel(data);
				}
				this.sendMessage(_arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isChannelOpen: {
				data.enforceInterface(DESCRIPTOR);
				Bundle _arg0 = readBundle(data);
				boolean _result = this.isChannelOpen(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Reads an int flag, then the Bundle only when the flag is nonzero, mirroring writeArgs.
		 */
		private static Bundle readBundle(Parcel data) {
			if (0 != data.readInt()) {
				return Bundle.CREATOR.createFromParcel(data);
			}
			return null;
		}

		private static class Proxy implements IPushService {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder rather than the proxy itself.
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			private static void writeArgs(Parcel _data, Bundle mBundle, String userId, String appId,
					String packageName) {
				_data.writeInterfaceToken(DESCRIPTOR);
				// A null Bundle becomes a single 0; otherwise a 1 is written followed by the
				// Bundle.
				if (mBundle != null) {
					_data.writeInt(1);
					mBundle.writeToParcel(_data, 0);
				} else {
					_data.writeInt(0);
				}
				_data.writeString(userId);
				_data.writeString(appId);
				_data.writeString(packageName);
			}

			/**
			 * Shared body of the three boolean calls. Pooled parcels are recycled in finally, even
			 * when transact or readException throws.
			 */
			private boolean transactBoolean(int code, Bundle mBundle, String userId, String appId,
					String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					writeArgs(_data, mBundle, userId, appId, packageName);
					// flags 0 makes this a blocking call that waits until the service's onTransact
					// returns.
					mRemote.transact(code, _data, _reply, 0);
					// Rethrows an exception the service wrote into the reply, before any result is
					// read.
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean register(Bundle mBundle, String userId, String appId, String packageName)
					throws RemoteException {
				return transactBoolean(Stub.TRANSACTION_register, mBundle, userId, appId, packageName);
			}

			@Override
			public boolean unregister(Bundle mBundle, String userId, String appId, String packageName)
					throws RemoteException {
				return transactBoolean(Stub.TRANSACTION_unregister, mBundle, userId, appId, packageName);
			}

			@Override
			public boolean queryRegister(Bundle mBundle, String userId, String appId, String packageName)
					throws RemoteException {
				return transactBoolean(Stub.TRANSACTION_queryRegister, mBundle, userId, appId, packageName);
			}

			@Override
			public void sendMessage(Bundle mBundle, String userId, String appId, String packageName,
					PushMessage msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					writeArgs(_data, mBundle, userId, appId, packageName);
					// The message follows the four common arguments, which is where onTransact
					// reads it.
					if (msg != null) {
						_data.writeInt(1);
						msg.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Writes only the token and the Bundle, matching the isChannelOpen case of onTransact.
			 */
			@Override
			public boolean isChannelOpen(Bundle mBundle) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (mBundle != null) {
						_data.writeInt(1);
						mBundle.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_isChannelOpen, _data, _reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	/**
	 * A call arriving through the proxy runs on a Binder thread, so implementations may receive
	 * concurrent calls.
	 */
	public boolean register(Bundle mBundle, String userId, String appId, String packageName)
			throws RemoteException;

	public boolean unregister(Bundle mBundle, String userId, String appId, String packageName)
			throws RemoteException;

	public boolean queryRegister(Bundle mBundle, String userId, String appId, String packageName)
			throws RemoteException;

	public void sendMessage(Bundle mBundle, String userId, String appId, String packageName,
			PushMessage msg) throws RemoteException;

	public boolean isChannelOpen(Bundle mBundle) throws RemoteException;
}
