/*
 * Protobuf message holding one list of resource logs plus unknown fields, with value equality, a
 * lazily cached hash and a compact toString. Every instance passes the shared ADAPTER to the
 * ProtoMessage base.
 */
package logs.export;

import proto.ProtoMessage;
import proto.ProtoSyntax;
import proto.WireType;

import java.util.List;

import protofields.ProtoField;

import util.CaptureResult;

import bytes.UnknownFields;

public final class ExportLogsServiceRequest extends ProtoMessage {
	private static final long serialVersionUID = 0L;
	public static final ProtoAdapter ADAPTER;
	public final List resourceLogs;

	static {
		WireType wireType = WireType.VARINT;
		ProtoSyntax protoSyntax = ProtoSyntax.PROTO_2;
		ProtoAdapter protoAdapter = new ProtoAdapter(ExportLogsServiceRequest.class);
		ADAPTER = protoAdapter;
	}

	public ExportLogsServiceRequest(ProtoField resourceLogs, UnknownFields unknownFields) {
		super(ADAPTER, unknownFields);
		this.resourceLogs = CaptureResult.immutableCopyOf("resource_logs", resourceLogs);
	}

	@Override
	public final boolean equals(Object o) {
		boolean result;
		if (o == this) {
			return true;
		}
		if (!(o instanceof ExportLogsServiceRequest)) {
			return false;
		}
		ExportLogsServiceRequest other = (ExportLogsServiceRequest) o;
		result = this.unknownFields().equals(other.unknownFields())
				&& this.resourceLogs.equals(other.resourceLogs);
		return result;
	}

	@Override
	public final int hashCode() {
		// Zero means not yet computed, so a hash that is really zero is recomputed on every call.
		int result = this.cachedHashCode;
		if (result != 0) {
			return result;
		}
		result = (this.unknownFields().hashCode() * 37) + this.resourceLogs.hashCode();
		this.cachedHashCode = result;
		return result;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		List resourceLogs = this.resourceLogs;
		if (!resourceLogs.isEmpty()) {
			sb.append(", resource_logs=");
			sb.append(resourceLogs);
		}
		// A field's text begins with ", ", which the prefix overwrites; with an empty list the
		// builder is empty, replace clamps its end to 0, and the result is
		// ExportLogsServiceRequest{}.
		sb.replace(0, 2, "ExportLogsServiceRequest{");
		sb.append('}');
		return sb.toString();
	}
}
