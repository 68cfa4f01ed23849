/*
 * SMS info reply read from the smsInfo section per SectionName. It holds an error code and reason,
 * carrier details, the remaining count, and maximum ASCII and Unicode lengths. Only toString reads
 * these fields.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.parser.SectionName;

@SectionName("smsInfo")
public class GetSmsInfoResponse extends WimResponse {

	private int smsError;
	private String smsReason;
	private int smsCarrierID;
	private int smsRemainingCount;
	private int smsMaxAsciiLength;
	private int smsMaxUnicodeLength;
	private String smsCarrierName;
	private String smsCarrierUrl;
	private String smsBalanceGroup;

	@Override
	public String toString() {
		// Writes one name=value pair per line, quoting strings, with no trailing newline. For
		// example: smsError=0, then smsReason='x' on the next line.
		final StringBuilder sb = new StringBuilder();
		sb.append("smsError=").append(smsError).append("\n");
		sb.append("smsReason='").append(smsReason).append('\'').append("\n");
		sb.append("smsCarrierID=").append(smsCarrierID).append("\n");
		sb.append("smsRemainingCount=").append(smsRemainingCount).append("\n");
		sb.append("smsMaxAsciiLength=").append(smsMaxAsciiLength).append("\n");
		sb.append("smsMaxUnicodeLength=").append(smsMaxUnicodeLength).append("\n");
		sb.append("smsCarrierName='").append(smsCarrierName).append('\'').append("\n");
		sb.append("smsCarrierUrl='").append(smsCarrierUrl).append('\'').append("\n");
		sb.append("smsBalanceGroup='").append(smsBalanceGroup).append('\'');
		return sb.toString();
	}
}
