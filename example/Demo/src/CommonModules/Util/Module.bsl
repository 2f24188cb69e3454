Var Total Export;

Function Calc(A, B) Export
	Items = New Array;
	Items.Add(A);
	Customer = Catalogs.Customers.FindByCode("0001");
	Flag = True;
	When = CurrentDate();
	Result = A + B;
	Return Result;
EndFunction

Procedure Run()
	Value = Calc(1, 2);
EndProcedure
