/*
 * Holds a Customer record with its id column copied into a plain int field.
 */
package rs.nom.dev.ugo.umodels;

import rs.nom.dev.ugo.models.Customer;

public class UCustomer
{
	public Customer	model	= null;
	public int		id		= 0;
	
	public UCustomer(int customerId)
	{
		this(Customer.findById(customerId));
	}

	public UCustomer(Customer c)
	{
		model = c;
		id = c.getInteger("id");
	}
}
