// A plain stand-in for the UMeng update SDK's UpdateResponse: the stand-in never finds an update, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
