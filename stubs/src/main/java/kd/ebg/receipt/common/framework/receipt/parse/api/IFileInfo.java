// Stand-in for the receipt common module's parsed-file description; only tested for null.
package kd.ebg.receipt.common.framework.receipt.parse.api;

public interface IFileInfo {
}
