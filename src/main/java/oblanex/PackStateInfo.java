/*
 * Pack state event that adds an error code, a size and a path to the id and pack name.
 */
package oblanex;

public final class PackStateInfo extends PackStateEvent {

	public final int errorCode;
	public final long size;
	public final String path;

	public PackStateInfo(int id, String packName, int errorCode, String path, long size) {
		super(id, packName);
		this.errorCode = errorCode;
		this.size = size;
		this.path = path;
	}
}
