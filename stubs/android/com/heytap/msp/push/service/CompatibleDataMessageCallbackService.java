// Stand-in for heytap (Oppo) push's CompatibleDataMessageCallbackService (not served): the same
// entry for the older message format.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
