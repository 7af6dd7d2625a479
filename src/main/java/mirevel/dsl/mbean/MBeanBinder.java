package mirevel.dsl.mbean;

import mirevel.annotations.Attr;

/**
 * The entry &lt;mbean class="..." interface="..."/&gt;.
 */
public class MBeanBinder {
	@Attr("class")
	public String className;

	@Attr("interface")
	public String interfaceName;
}
