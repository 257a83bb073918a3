// Stand-in for the Baidu Trace (Yingyan) SDK (not served by any registry here): a fence creation answer (type only).
package com.baidu.trace.api.fence;

public class CreateFenceResponse {
}
